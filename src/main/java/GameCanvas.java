/*
 * Runs a vertical shooter on a MIDP Canvas. The constructor starts a thread that loops through
 * update, a music check, a 20 ms sleep and a blocking repaint, while key callbacks set the state
 * code, menu index and movement flags that the loop reads. Enemies, shots and pickups live in
 * fixed parallel arrays whose slots are reused by a first-free search, and shot positions are kept
 * in tenths of a pixel. A per-stage wave list spawns enemies every 30 ticks; then a BossState
 * built for that stage fires timed patterns until its hp falls below zero. Shot collisions are
 * tested inside paint, so each loop pass does one update and one hit test.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Owning MIDlet; it is used only when the exit menu entry destroys and notifies it.
     */
    private WeiHuZhanJiMain midlet;
    /**
     * Game loop thread, created at the end of the constructor with this canvas as its Runnable, so
     * every field is set before run first reads it.
     */
    private Thread gameThread;
    /**
     * Source for the scattered boss shots, which pick random table indices with Math.abs(nextInt()
     * % 16).
     */
    private Random random;
    /**
     * Shared MIDI player for the looping background track. It is created in the constructor and
     * started or stopped from run, hideNotify and showNotify. It stays null if
     * Manager.createPlayer throws.
     */
    public static Player player;
    private InputStream midiStream;
    /**
     * Pause flag. When false, run skips updateState and paint draws only the pause banner. Key -7
     * toggles it in play, hideNotify clears it and showNotify sets it.
     */
    private boolean active = true;
    private static Image titleImage;
    private static Image arrowImage;
    private static Image menuImage;
    /**
     * Selected menu entry, 1 to 7: 1 new game, 2 controls help, 3 about, 4 and 5 the music entry
     * (4 while music is off, 5 while on), 6 exit, 7 resume. drawMenu also uses it to pick which
     * 13-pixel row of the menu strip shows.
     */
    private int menuIndex = 1;
    /**
     * Screen state code read by updateState, keyPressed, keyReleased and renderFrame: 1 splash and
     * asset loading, 2 menu, 3 about, 8 gameplay, 10 controls help, 12 stage clear, 13 all stages
     * cleared, 14 stage loading bar. initLoadState sets 1 before the thread starts.
     */
    private int state = 0;
    /**
     * Loop condition for run. The exit menu entry clears it, so the thread ends after its current
     * pass.
     */
    public boolean running = true;
    /**
     * Boss animation counter. BossState.draw advances it once per drawn frame, and stage 1 reads
     * animFrame % 8 to switch poses every 4 frames.
     */
    private int animFrame = 0;
    /**
     * Game tick. It advances only in state 8 and is never reset, so blink phases and
     * every-Nth-tick actions continue across stages and games.
     */
    private int tick = 0;
    private static Image bossImage;
    /**
     * Ticks left between the boss's death and the stage clear screen. onDeath sets it to 100 and
     * updateState counts it down while bossDying is true.
     */
    private int stageEndTimer = 0;
    /**
     * Canvas size, read once after full-screen mode is set. All layout and clipping use these
     * rather than querying the canvas again.
     */
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Best score this session. Only addScore updates it.
     */
    private int highScore = 0;
    /**
     * Set by onDeath. While flashFrames is above zero, each gameplay paint draws the boss blasts
     * and advances explodeTimer, so the 40 frames run on paints, not on ticks.
     */
    private boolean bossFlash;
    private int flashFrames;
    /**
     * Direction tables scaled by 10 for boss shots. Index 8 gives (0, -10), straight up on screen;
     * 16 gives (-10, 0); 24 gives (0, 10); 32 gives (10, 0). One turn therefore spans 32 entries,
     * and entries 32 to 39 repeat 0 to 7. Indices 16 to 31 have sin of 0 or more, so random picks
     * from that range point sideways or down the screen.
     */
    private final int[] cosTable = new int[]{10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2};
    private final int[] sinTable = new int[]{0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10};
    /**
     * Boss sprite frame size per stage, indexed by stage 1 to 4, with a placeholder at index 0.
     * Frames sit side by side in the sheet, so these widths also set the shifts that draw uses.
     */
    private final int[] bossWidths = new int[]{0, 88, 179, 97, 247};
    private final int[] bossHeights = new int[]{0, 71, 60, 126, 127};
    /**
     * Boss hit box half-extents per stage, compared with the absolute distance from a shot to the
     * boss centre. The laser test uses only hitWidth, and the flame bomb uses hitWidth + 50 as a
     * vertical range.
     */
    private final int[] hitWidth = new int[]{0, 27, 89, 16, 123};
    private final int[] hitHeight = new int[]{0, 27, 13, 30, 3};
    private static Image playerImage;
    private static Image lifeIcon;
    private static Image bombIcon;
    private static Image sideGunImage;      //侧炮
    private static Image playerShotImage;   //攻击
    /**
     * Laser strips indexed by weaponLevel - 1 in drawBullets; each strip holds two frames of the
     * beam width for that level.
     */
    private static Image[] laserImages = new Image[4];   //主炮
    private static Image laserHitImage;   //主炮
    private static Image shockRingImage;
    private static Image beamImage;
    private static Image flameImage;     //火焰
    /**
     * useBomb sets this to 1, and updateTimers then increments it every tick without clearing it.
     * drawGameplay tints the screen on its even values 2 to 8, and wobbleBullet flips bomb rings
     * whenever it is a multiple of 8.
     */
    private int flashTimer = 0;

    /**
     * Ship centre in whole pixels. Shots spawned from the ship multiply these by 10 into fixed
     * point.
     */
    private int playerX;
    private int playerY;
    /**
     * Gates only the drawing of the side guns. checkEnemyBulletHits lets the guns absorb shots
     * whenever the ship is alive.
     */
    private boolean sideGunsActive = true;
    /**
     * Side gun centres, recomputed in drawSideGuns each frame before drawEnemyBullets reads them
     * for absorption.
     */
    private int[] sideGunX = new int[2];
    private int[] sideGunY = new int[2];
    /**
     * Pixels moved per tick for each held direction key.
     */
    private int moveSpeed = 3;
    private boolean alive = true;
    /**
     * Paint frames since death. The blast plays while it is below 21, and updateTimers respawns
     * the ship once it reaches 40.
     */
    private int deathTimer = 0;
    /**
     * Ticks left of the automatic rise after a respawn or stage start. While it is positive,
     * movePlayer ignores input.
     */
    private int spawnTimer = 0;
    /**
     * Lives including the ship in play. The HUD shows lives - 1 icons, and reaching 0 starts the
     * game over count.
     */
    private int lives = 4;
    private int bombs = 3;
    /**
     * Charge toward the next bomb. It gains 1 per tick, plus 3 per key press, while bombs is below
     * 3. At 450 (bombRecharge / 30 reaching 15) one bomb is added and the charge restarts.
     */
    private int bombRecharge = 0;
    private int score = 0;
    /**
     * Ticks of immunity. onPlayerHit does nothing while it is positive, and drawPlayerShip blinks
     * the ship during it.
     */
    private int invincibleTimer = 0;
    /**
     * Weapon in use: 0 straight shots, 1 spread shots from the ship centre, 2 laser. weaponLevel
     * runs 1 to 4 and is shared by all three weapons.
     */
    private int weaponType;
    private int weaponLevel = 1;
    /**
     * Only its length is read: it sizes the 30 player-shot slots of the parallel arrays below.
     */
    private int[] bulletBuffer = new int[10 * 3];
    /**
     * Player-shot position in tenths of a pixel, with velocity in tenths per tick. Kinds 0 and 1
     * are normal fire; 3, 4 and 5 are the bomb shots of weapons 0, 1 and 2.
     */
    private int[] bulletX = new int[bulletBuffer.length];
    private int[] bulletY = new int[bulletBuffer.length];
    private int[] bulletVx = new int[bulletBuffer.length];
    private int[] bulletVy = new int[bulletBuffer.length];
    private boolean[] bulletActive = new boolean[bulletBuffer.length];
    private int[] bulletKind = new int[bulletBuffer.length];
    /**
     * Reload count. updateTimers decrements it every tick and fires when it goes negative, so a
     * value of 5 means a volley every 6 ticks.
     */
    private int attackTimer;
    /**
     * Laser length in pixels above the ship. firePlayerWeapon resets it and checkBulletCollisions
     * shortens it to the nearest target.
     */
    private int laserReach;
    /**
     * Cycles 0 to 219 during play.
     */
    private int animCounter;
    /**
     * Held-direction flags. keyPressed sets them and keyReleased clears them; pausing and
     * resetStage also clear them so no direction sticks.
     */
    private boolean moveUp = false;
    private boolean moveDown = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    /**
     * Enemy sprite strips, indexed by enemy type minus one in drawEnemies.
     */
    private static Image[] enemySprites = new Image[9];
    private static Image bombPlayerImage; 
    private static Image enemyBombImage; 
    /**
     * Twenty enemy slots held in parallel arrays. A slot is in use while its type is non-zero. On
     * death enemyActive and the type are cleared while enemyDeathTimer runs 0 to 17 for the
     * explosion; the value 99 marks an idle slot.
     */
    private boolean[] enemyActive = new boolean[20];
    private int[] enemyType = new int[20];
    private int[] enemyX = new int[20];
    private int[] enemyY = new int[20];
    /**
     * Per-type movement step. moveEnemies advances it when a target position is reached, and
     * drawEnemies maps it to a sprite frame.
     */
    private int[] enemyPhase = new int[20];
    private int[] enemyVx = new int[20];
    private int[] enemyVy = new int[20];
    private int[] enemyWidth = new int[20];
    private int[] enemyHeight = new int[20];
    private int[] enemyHp = new int[20];
    private int[] enemyScore = new int[20];
    /**
     * Pickup type (0 to 3) released when the enemy is destroyed; 99 drops nothing.
     */
    private int[] enemyDrop = new int[20];
    private int[] enemyDeathTimer = new int[20];
    /**
     * Ticks since spawn, incremented by enemyShoot before it fires, so its firing times count from
     * 1.
     */
    private int[] enemyAge = new int[20];
    /**
     * Enemy shot images indexed by shot type 0 to 7.
     */
    private Image[] enemyBulletImages = new Image[8];
    /**
     * Hundred enemy shot slots. Positions are in tenths of a pixel and velocities in tenths per
     * tick, as written by addEnemyBullet.
     */
    private boolean[] enemyBulletActive = new boolean[100];
    private int[] enemyBulletType = new int[100];
    private int[] enemyBulletX = new int[100];
    private int[] enemyBulletY = new int[100];
    private int[] enemyBulletVx = new int[100];
    private int[] enemyBulletVy = new int[100];
    /**
     * Scratch result of computeAimVector, shared by every caller and read right after each call.
     */
    private int[] aimVector = new int[2];
    /**
     * Ten pickup slots. Position is in whole pixels, and direction and step timer drive the
     * looping drift in updatePickupMotion.
     */
    private boolean[] pickupActive = new boolean[10];
    private static Image pickupImage;
    private int[] pickupType = new int[10];
    private int[] pickupX = new int[10];
    private int[] pickupY = new int[10];
    /**
     * Current leg of the pickup loop, as one of the codes 8, 7, 4, 1, 2, 3, 6, 9; pickupStepTimer
     * counts the steps left in that leg.
     */
    private int[] pickupDirection = new int[10];
    private int[] pickupVx = new int[10];
    private int[] pickupVy = new int[10];
    private int[] pickupStepTimer = new int[10];
    private static Image bossBombImage;
    /**
     * Splash and loading clock. It starts at 100, so the first logo range below 100 is reached
     * only through its own test, and the loading windows begin at 201.
     */
    private int loadProgress = 100;
    /**
     * Ticks spent on the stage loading screen (state 14).
     */
    private int transitionTimer = 0;

    /**
     * Menu ticks since the last navigation. drawMenu hides the label until it exceeds 1 and blinks
     * the arrows on it.
     */
    private int idleTicks = 0;

    private static Image netLogoImage;
    private static Image spLogoImage;
    private static Image cpLogoImage;

    /**
     * Current stage, 1 to 4. It indexes the boss tables and chooses the wave list and boss
     * patterns.
     */
    private int stage = 1;
    /**
     * Boss in play. It stays null until promoteBoss hands over pendingBoss, and it is cleared
     * again 40 explosion frames after death.
     */
    private BossState boss;
    /**
     * Wave playback state. The first spawnFromPattern call of a stage loads spawnPattern; later
     * calls spawn entry patternIndex and advance it.
     */
    private boolean patternLoaded = false;
    private int[] spawnPattern = null;
    private int patternIndex = 0;
    /**
     * Set when the wave list reaches its last entry; it lets updateBoss promote and run the boss.
     */
    private boolean bossAllowed = false;
    /**
     * Stops promoteBoss from assigning again after pendingBoss has been handed over and nulled.
     */
    private boolean bossAssigned = false;
    /**
     * Boss prepared by resetStage for the stage current at that moment, waiting for the wave list
     * to end.
     */
    private BossState pendingBoss;
    /**
     * Ticks since lives reached 0. The message shows from 40 and the menu returns at 100.
     */
    private int gameOverTimer = 0;
    /**
     * True from the end of the boss explosion until the next stage reset. It drives the stage end
     * countdown and the break text, and it blocks another promotion.
     */
    private boolean bossDying = false;
    /**
     * Music preference from the menu. updateMusic and the show/hide callbacks read it.
     */
    private boolean musicOn = true;
    /**
     * Whether a game is in progress that the resume entry (index 7) can return to.
     */
    private boolean resumeAvailable = false;
	
    /**
     * One boss: its position, hp, attack clock and death animation. The constructor reads the
     * enclosing stage, so it must be built after stage is set. updateBoss drives update, the
     * attack clock and fire each tick, and gameplay paint drives draw and drawExplosion.
     */
    private class BossState {
        public int posX;
        public int posY;
        public int velX;
        public int velY;
        public int hp;
        public int maxHp;
        public int scoreValue;
        public boolean active = true;
        /**
         * Becomes true once the boss reaches y 50. Before that it takes no damage and its attack
         * clock does not advance.
         */
        public boolean entered = false;
        public boolean dead = false;
        public Image sprite;
        /**
         * Explosion frame count after death, advanced in drawGameplay. updateBoss discards the
         * boss at 40.
         */
        public int explodeTimer = 0;
        /**
         * Attack clock, running 0 to attackPeriod and then back to 0. updateBoss maps its ranges
         * to pattern numbers.
         */
        public int attackTick = 0;
        /**
         * Set by a hit during paint and cleared by the next draw, so the hit frame shows for one
         * drawn frame per hit.
         */
        public boolean hitThisFrame = false;
        /**
         * Highest attackTick value before the clock wraps to 0, giving a cycle of attackPeriod + 1
         * ticks.
         */
        public int attackPeriod;
        public int spriteWidth;
        public int spriteHeight;
        /**
         * Stage 3 only. fire(6) sets it to 8, updateBoss counts it down each tick, and draw shows
         * the alternate frames while it is above 0.
         */
        public int attackPhase = 0;

        /**
         * Stats by stage. Each boss starts 80 px above the top edge at x 90 with hp equal to
         * maxHp. Stages 2 and 4 start with velocity (1, 1) for their drifting movement; stages 1
         * and 3 start still, and update sets their vertical velocity.
         */
        BossState() {
            switch(stage) {
                case 1:
                    posX = 90;
                    posY = -80;
                    hp = 2000;
                    maxHp = 2000;
                    scoreValue = 10000;
                    attackPeriod = 140;
                    break;
                case 2:
                    posX = 90;
                    posY = -80;
                    velX = 1;
                    velY = 1;
                    hp = 3200;
                    maxHp = 3200;
                    scoreValue = 20000;
                    attackPeriod = 200;
                    break;
                case 3:
                    posX = 90;
                    posY = -80;
                    hp = 4200;
                    maxHp = 4200;
                    scoreValue = 30000;
                    attackPeriod = 210;
                    break;
                case 4:
                    posX = 90;
                    posY = -80;
                    velX = 1;
                    velY = 1;
                    hp = 6000;
                    maxHp = 6000;
                    scoreValue = 40000;
                    attackPeriod = 372;
            }

            // Frame size chosen by stage. draw uses it both for the clip box and for the
            // whole-frame shifts across the sheet.
            spriteWidth = bossWidths[stage];
            spriteHeight = bossHeights[stage];

            // A failed image load is swallowed here and leaves sprite null.
            try{
                sprite = Image.createImage("/boss_" + stage + ".png");
            }
            catch (Exception e){
            }
        }

        /**
         * Draws one frame clipped to the boss box. The sheet holds frames side by side, so
         * shifting the image left by whole frame widths chooses which frame shows through the
         * clip. Each pass clears hitThisFrame, so the hit variant appears only on frames in which
         * a collision set it.
         */
        public final void draw(Graphics graphics) {

            graphics.setClip(posX - spriteWidth / 2, posY - spriteHeight / 2,
                    spriteWidth, spriteHeight);

            if(active) {
                switch(stage) {
                    case 1:
                    // Stage 1 switches between two poses every 4 frames through animFrame % 8, and
                    // each pose has a hit variant. spriteWidth / 2 * 3 equals half a frame plus
                    // one frame when the width is even. With width 88 the shifts 44, 132, 220 and
                    // 308 select frames 0, 1, 2 and 3.
                    if(animFrame % 8 < 4) {

                            if(!hitThisFrame) {
                                graphics.drawImage(sprite, posX - spriteWidth / 2, posY - spriteHeight / 2, 20);
                            } else {
                                graphics.drawImage(sprite, posX - spriteWidth / 2 * 3, posY - spriteHeight / 2, 20);
                            }

                            ++animFrame;

                        } else if(animFrame % 8 >= 4) {

                            if(!hitThisFrame) {
                                graphics.drawImage(sprite, posX - spriteWidth / 2 * 5, posY - spriteHeight / 2, 20);
                            } else {
                                graphics.drawImage(sprite, posX - spriteWidth / 2 * 7, posY - spriteHeight / 2, 20);
                            }

                            ++animFrame;
                        }
                        
                        hitThisFrame = false;
                        break;
                    // Stages 2 and 4 share one pose: frame 0 normally and frame 1 on a hit. Case 2
                    // has no body, so it falls through into this block.
                    case 2:
                
                    case 4:
                    {
                        if(!hitThisFrame) {
                            graphics.drawImage(sprite, posX - spriteWidth / 2, posY - spriteHeight / 2, 20);
                        } else {
                            graphics.drawImage(sprite, posX - spriteWidth / 2 * 3, posY - spriteHeight / 2, 20);
                        }

                        ++animFrame;

                        hitThisFrame = false;
                        break;
                    }
                    // Stage 3 draws its base frame, frame 0 or frame 2 depending on attackPhase,
                    // and then overlays the following frame when hit this frame.
                    case 3:
                        if(attackPhase == 0) {

                            graphics.drawImage(sprite, posX - spriteWidth / 2, posY - spriteHeight / 2, 20);

                            if(hitThisFrame) {
                                graphics.drawImage(sprite, posX - spriteWidth / 2 - spriteWidth, posY - spriteHeight / 2, 20);
                            }

                            ++animFrame;
                        } else {
                            graphics.drawImage(sprite, posX - spriteWidth / 2 - spriteWidth * 2, posY - spriteHeight / 2, 20);

                            if(hitThisFrame) {
                                graphics.drawImage(sprite, posX - spriteWidth / 2 - spriteWidth * 3, posY - spriteHeight / 2, 20);
                            }

                            ++animFrame;
                        }

                        hitThisFrame = false;

                        break;
                }

            } else if(explodeTimer > 0 && explodeTimer < 20) {
                // After death, while explodeTimer is 1 to 19, the still base frame remains under
                // the large blasts; from 20 the boss image is no longer drawn.
                graphics.drawImage(sprite, posX - spriteWidth / 2, posY - spriteHeight / 2, 20);
            }

            // Restores the full-screen clip so that later drawing in the frame is not confined to
            // the boss box.
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }

        /**
         * Below explodeTimer 20 this draws three large blasts around the boss. From 20 the step
         * explodeTimer - 20 places eight small blasts on the corners and edges of a square around
         * the centre, spreading 2 px per step. At explodeTimer 30, for example, step 10 puts each
         * one 20 px from the centre on each axis.
         */
        public final void drawExplosion(Graphics graphics) {
            if(explodeTimer < 20) {
                drawBossBombEffect(graphics, explodeTimer, posX - 20, posY - 20);
                drawBossBombEffect(graphics, explodeTimer, posX + 20, posY - 20);
                drawBossBombEffect(graphics, explodeTimer, posX, posY);
            } else {
                int smallBlastStep = explodeTimer - 20;

                drawBombEffect(graphics, smallBlastStep, posX - smallBlastStep * 2, posY - smallBlastStep * 2);
                drawBombEffect(graphics, smallBlastStep, posX, posY - smallBlastStep * 2);
                drawBombEffect(graphics, smallBlastStep, posX + smallBlastStep * 2, posY - smallBlastStep * 2);
                drawBombEffect(graphics, smallBlastStep, posX - smallBlastStep * 2, posY);
                drawBombEffect(graphics, smallBlastStep, posX + smallBlastStep * 2, posY);
                drawBombEffect(graphics, smallBlastStep, posX - smallBlastStep * 2, posY + smallBlastStep * 2);
                drawBombEffect(graphics, smallBlastStep, posX, posY + smallBlastStep * 2);
                drawBombEffect(graphics, smallBlastStep, posX + smallBlastStep * 2, posY + smallBlastStep * 2);
            }
        }

        /**
         * Moves the boss once per game tick while it is alive. Until posY reaches 50 it descends 1
         * px every tick and returns early, skipping the every-third-tick rule below. From 50 it is
         * marked entered, which enables damage and starts its attack clock in updateBoss.
         */
        public final void update() {
            if(active) {
                if(posY < 50) {
                    ++posY;
                    return;
                }

                if(posY >= 50) {
                    entered = true;

                    switch(stage) {
                        case 1:
                            // Stages 1 and 3 bounce between y 50 and half the screen height: down
                            // at 1 px per step, then up at 2. The equality tests work because the
                            // 1 px descent reaches screenHeight / 2 exactly. On the way up a 2 px
                            // step may pass 50, and then the posY < 50 branch above brings it back
                            // down 1 px per tick until it equals 50.
                            if(posY == 50) {
                                velY = 1;
                            }

                            if(posY == screenHeight / 2) {
                                velY = -2;
                            }
                            break;
                        case 2:

                            // Stages 2 and 4 drift across x 26 to 150 and bob between y 53 and 56,
                            // all at 1 px per step, reversing at each limit.
                            if(posX >= 150) {
                                velX = -1;
                            }

                            if(posX <= 26) {
                                velX = 1;
                            }

                            if(posY == 53) {
                                velY = 1;
                            }

                            if(posY == 56) {
                                velY = -1;
                            }


                            break;
                        case 3:
                            if(posY == 50) {
                                velY = 1;
                            }

                            if(posY == screenHeight / 2) {
                                velY = -2;
                            }
                            break;
                        case 4:
                            if(posX >= 150) {
                                velX = -1;
                            }

                            if(posX <= 26) {
                                velX = 1;            
                            }

                             if(posY == 53) {
                                 velY = 1;
                            }

                            if(posY == 56) {
                                velY = -1;
                            }
                            break;
                    }

                    // Velocity is applied only on every third tick, so a step of 1 means 1 px per
                    // 3 ticks and a step of -2 means 2 px per 3 ticks.
                    if(tick % 3 == 0) {
                        posX += velX;
                        posY += velY;
                    }
                }
            }
        }

        /**
         * Adds the enemy shots of one numbered pattern for the current attackTick. updateBoss
         * calls it on every tick of a pattern's window, so each case decides from attackTick which
         * ticks actually shoot. Velocities are in tenths of a pixel per tick, matching the
         * fixed-point positions in addEnemyBullet. Patterns 2, 7 and 10 read the clock through the
         * outer boss field, which is this same object whenever fire runs.
         */
        public final void fire(int patternId) {
            if(active) {
                int spinStep;
                switch(patternId) {
                    case 0:

                        // Pattern 0, stage 1 ticks 1 to 19: ticks 4 and 12 fire a five-shot fan
                        // and ticks 8 and 16 a four-shot fan, so the gaps of one fan are covered
                        // by the next. The differing y offsets bend each fan into a shallow arc.
                        if(attackTick % 8 == 4) {
                            addEnemyBullet(5, posX, posY - 5, -16, 30);
                            addEnemyBullet(5, posX, posY - 3, -8, 30);
                            addEnemyBullet(5, posX, posY - 1, 0, 30);
                            addEnemyBullet(5, posX, posY - 3, 8, 30);
                            addEnemyBullet(5, posX, posY - 5, 16, 30);
                        } else if(attackTick % 8 == 0) {
                            addEnemyBullet(5, posX, posY - 4, -12, 30);
                            addEnemyBullet(5, posX, posY - 2, -4, 30);
                            addEnemyBullet(5, posX, posY - 2, 4, 30);
                            addEnemyBullet(5, posX, posY - 4, 12, 30);
                        }
                        break;
                    case 1:
                        // Pattern 1, ticks 60 to 79: ticks 60 and 70 fire three fast shots (7 px
                        // per tick downward), and ticks 65 and 75 fire two that fall between them.
                        if(attackTick % 10 == 0) {
                            addEnemyBullet(1, posX, posY, 0, 70);
                            addEnemyBullet(1, posX - 10, posY, -10, 70);
                            addEnemyBullet(1, posX + 10, posY, 10, 70);
                        } else if(attackTick % 10 == 5) {
                            addEnemyBullet(1, posX - 5, posY, -10, 70);
                            addEnemyBullet(1, posX + 5, posY, 10, 70);
                        }
                        break;
                    case 2:

                        // Pattern 2, at or above half hp: ticks 100 to 105 give spinStep 0 to 5
                        // and an eight-spoke ring whose spokes turn 10 tenths further each tick.
                        // Below half hp, each tick from 100 to 119 instead fires three random
                        // downward shots from three points at three times table speed.
                        if(hp >= maxHp / 2) {
                            if(boss.attackTick >= 100 && boss.attackTick < 106) {
                                spinStep = attackTick - 100;

                                addEnemyBullet(1, posX, posY, -spinStep * 10, -60);
                                addEnemyBullet(1, posX, posY, spinStep * 10, 60);
                                addEnemyBullet(1, posX, posY, -60, spinStep * 10);
                                addEnemyBullet(1, posX, posY, 60, -spinStep * 10);

                                addEnemyBullet(1, posX, posY, -60 - spinStep * 7, -60 + spinStep * 7);
                                addEnemyBullet(1, posX, posY, -60 + spinStep * 7, 60 + spinStep * 7);
                                addEnemyBullet(1, posX, posY, 60 - spinStep * 7, -60 - spinStep * 7);
                                addEnemyBullet(1, posX, posY, 60 + spinStep * 7, 60 - spinStep * 7);
                            }
                        } else {
                            if(boss.attackTick >= 100 && boss.attackTick < 120) {

                                // Math.abs of nextInt() % 16 is 0 to 15, so the index falls in 16
                                // to 31, the half of the table that points sideways or down.
                                spinStep = Math.abs(random.nextInt() % 16) + 16;
                                addEnemyBullet(0, posX - 12, posY + 12, cosTable[spinStep] * 3, sinTable[spinStep] * 3);

                                spinStep = Math.abs(random.nextInt() % 16) + 16;
                                addEnemyBullet(0, posX, posY + 6, cosTable[spinStep] * 3, sinTable[spinStep] * 3);

                                spinStep = Math.abs(random.nextInt() % 16) + 16;
                                addEnemyBullet(0, posX + 12, posY + 12, cosTable[spinStep] * 3, sinTable[spinStep] * 3);
                            }
                        }


                        break;
                    case 3:
                        // Pattern 3, which stage 2 calls on even ticks 2 to 38. attackTick >> 1
                        // and attackTick - 20 >> 1 (the shift binds looser than the minus) both
                        // give 0 to 9. Index spinStep * 2 + 16 then sweeps 16 to 34, from pointing
                        // left through straight down to slightly past right. Tick 10, for example,
                        // gives spinStep 5 and index 26: cos 3, sin 9.
                        spinStep = 0;

                        if(attackTick >= 0 && attackTick < 20) {
                            spinStep = attackTick >> 1;
                        } else if(attackTick >= 20 && attackTick < 40) {
                            spinStep = attackTick - 20 >> 1;
                        }

                        // The two shots mirror each other in x. Below half hp the sweep is fired
                        // from two points 22 px to each side and 20 px lower, at 6 rather than 4
                        // times table speed, giving four shots per call.
                        if(hp >= maxHp / 2) {
                            addEnemyBullet(5, posX, posY, cosTable[spinStep * 2 + 16] * 4, sinTable[spinStep * 2 + 16] * 4);
                            addEnemyBullet(5, posX, posY, -cosTable[spinStep * 2 + 16] * 4, sinTable[spinStep * 2 + 16] * 4);
                        } else {
                            addEnemyBullet(5, posX - 22, posY + 20, cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            addEnemyBullet(5, posX - 22, posY + 20, -cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            addEnemyBullet(5, posX + 22, posY + 20, cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            addEnemyBullet(5, posX + 22, posY + 20, -cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                        }

                        break;
                    case 4:

                        // Pattern 4 is called on ticks 60 to 78 that are divisible by 3. At or
                        // above half hp, only the calls also divisible by 6 (60, 66, 72, 78) fire;
                        // below half, every call fires and the shots are faster. Each volley is
                        // six mirrored pairs at indices 18 to 28, a downward fan.
                        if(hp >= maxHp / 2 && attackTick % 6 == 0) {
                            for(spinStep = 2; spinStep <= 12; spinStep+=2) {
                                addEnemyBullet(0, posX - 9, posY - 4, cosTable[spinStep + 16] * 6, sinTable[spinStep + 16] * 6);
                                addEnemyBullet(0, posX + 9, posY - 4, -cosTable[spinStep + 16] * 6, sinTable[spinStep + 16] * 6);
                            }
                        } else if(hp < maxHp / 2) {
                            for(spinStep = 2; spinStep <= 12; spinStep+=2) {
                                addEnemyBullet(1, posX - 9, posY - 4, cosTable[spinStep + 16] * 8, sinTable[spinStep + 16] * 8);
                                addEnemyBullet(1, posX + 9, posY - 4, -cosTable[spinStep + 16] * 8, sinTable[spinStep + 16] * 8);
                            }
                        }
                        break;
                    case 5:

                        // Pattern 5, ticks 120 to 179. At or above half hp, only ticks 130 to 169
                        // fire, stepping through a 9-tick cycle of three-shot fans that lean left,
                        // centre, right and back, so the spray sweeps side to side. Below half hp,
                        // every tick fires a mirrored pair at index attackTick % 32, turning one
                        // table step per tick.
                        if(hp >= maxHp / 2) {
                            if(attackTick >= 130 && attackTick < 170) {
                                spinStep = attackTick - 130;
                                switch(spinStep % 9) {
                                    case 1:
                                    case 3:
                                        addEnemyBullet(5, posX, posY + 15, -40, 80);
                                        addEnemyBullet(5, posX, posY + 15, -20, 90);
                                        addEnemyBullet(5, posX, posY + 15, 0, 100);
                                        break;
                                    case 0:
                                    case 4:
                                    case 8:
                                        addEnemyBullet(5, posX, posY + 15, -20, 90);
                                        addEnemyBullet(5, posX, posY + 15, 0, 100);
                                        addEnemyBullet(5, posX, posY + 15, 20, 90);
                                        break;
                                    case 5:
                                    case 7:
                                        addEnemyBullet(5, posX, posY + 15, 40, 80);
                                        addEnemyBullet(5, posX, posY + 15, 20, 90);
                                        addEnemyBullet(5, posX, posY + 15, 0, 100);
                                        break;
                                    case 2:
                                        addEnemyBullet(5, posX, posY + 15, -60, 70);
                                        addEnemyBullet(5, posX, posY + 15, -40, 80);
                                        addEnemyBullet(5, posX, posY + 15, -20, 90);
                                        break;
                                    case 6:
                                        addEnemyBullet(5, posX, posY + 15, 60, 70);
                                        addEnemyBullet(5, posX, posY + 15, 40, 80);
                                        addEnemyBullet(5, posX, posY + 15, 20, 90);
                                        break;
                                }
                            }
                        } else {
                            spinStep = attackTick % 32;

                            addEnemyBullet(1, posX, posY, cosTable[spinStep] * 4, sinTable[spinStep] * 4);
                            addEnemyBullet(1, posX, posY, -cosTable[spinStep] * 4, sinTable[spinStep] * 4);
                        }

                        break;

                    case 6:
                        // Pattern 6, stage 3 ticks 1 to 59: only ticks 15, 35 and 55 fire. Each
                        // sets attackPhase to 8 so draw shows the alternate frame for 8 ticks,
                        // drops one type-7 shot from 50 px below the centre, and sends nine shots
                        // from each of two points 32 px to the sides. Negating cos makes the sweep
                        // over indices 16 to 32 run from right to left.
                        if(attackTick == 15 || attackTick == 35 || attackTick == 55) {
                            attackPhase = 8;
                            addEnemyBullet(7, posX, posY + 50, 0, 40);

                            for(spinStep = 0; spinStep < 9; ++spinStep) {
                                addEnemyBullet(5, posX - 32, posY, -cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                                addEnemyBullet(5, posX + 32, posY, -cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            }
                        }

                        break;
                    case 7:
                        // Pattern 7 fires four six-tick bursts starting at 80, 90, 100 and 110.
                        // Each is an eight-spoke ring whose rotation changes sign between bursts,
                        // so the rings twist one way and then back.
                        if(boss.attackTick >= 80 && boss.attackTick < 86) {
                            spinStep = attackTick - 80;

                            addEnemyBullet(1, posX, posY, spinStep * 10, -60);
                            addEnemyBullet(1, posX, posY, -spinStep * 10, 60);
                            addEnemyBullet(1, posX, posY, 60, spinStep * 10);
                            addEnemyBullet(1, posX, posY, -60, -spinStep * 10);

                            addEnemyBullet(1, posX, posY, 60 + spinStep * 7, -60 + spinStep * 7);
                            addEnemyBullet(1, posX, posY, 60 - spinStep * 7, 60 + spinStep * 7);
                            addEnemyBullet(1, posX, posY, -60 + spinStep * 7, -60 - spinStep * 7);
                            addEnemyBullet(1, posX, posY, -60 - spinStep * 7, 60 - spinStep * 7);
                        } else if(boss.attackTick >= 90 && boss.attackTick < 96) {

                            spinStep = attackTick - 90;

                            addEnemyBullet(1, posX, posY, -spinStep * 10, -60);
                            addEnemyBullet(1, posX, posY, spinStep * 10, 60);
                            addEnemyBullet(1, posX, posY, -60, spinStep * 10);
                            addEnemyBullet(1, posX, posY, 60, -spinStep * 10);

                            addEnemyBullet(1, posX, posY, -60 - spinStep * 7, -60 + spinStep * 7);
                            addEnemyBullet(1, posX, posY, -60 + spinStep * 7, 60 + spinStep * 7);
                            addEnemyBullet(1, posX, posY, 60 - spinStep * 7, -60 - spinStep * 7);
                            addEnemyBullet(1, posX, posY, 60 + spinStep * 7, 60 - spinStep * 7);
                        } else if(boss.attackTick >= 100 && boss.attackTick < 106) {
                            spinStep = attackTick - 100;

                            addEnemyBullet(1, posX, posY, spinStep * 10, -60);
                            addEnemyBullet(1, posX, posY, -spinStep * 10, 60);
                            addEnemyBullet(1, posX, posY, 60, spinStep * 10);
                            addEnemyBullet(1, posX, posY, -60, -spinStep * 10);

                            addEnemyBullet(1, posX, posY, 60 + spinStep * 7, -60 + spinStep * 7);
                            addEnemyBullet(1, posX, posY, 60 - spinStep * 7, 60 + spinStep * 7);
                            addEnemyBullet(1, posX, posY, -60 + spinStep * 7, -60 - spinStep * 7);
                            addEnemyBullet(1, posX, posY, -60 - spinStep * 7, 60 - spinStep * 7);
                        } else if(boss.attackTick >= 110 && boss.attackTick < 116) {
                            spinStep = attackTick - 110;

                            addEnemyBullet(1, posX, posY, -spinStep * 10, -60);
                            addEnemyBullet(1, posX, posY, spinStep * 10, 60);
                            addEnemyBullet(1, posX, posY, -60, spinStep * 10);
                            addEnemyBullet(1, posX, posY, 60, -spinStep * 10);

                            addEnemyBullet(1, posX, posY, -60 - spinStep * 7, -60 + spinStep * 7);
                            addEnemyBullet(1, posX, posY, -60 + spinStep * 7, 60 + spinStep * 7);
                            addEnemyBullet(1, posX, posY, 60 - spinStep * 7, -60 - spinStep * 7);
                            addEnemyBullet(1, posX, posY, 60 + spinStep * 7, 60 - spinStep * 7);
                        }
                        break;
                    case 8:

                        if(hp >= maxHp / 2) {
                            // Pattern 8 fires one shot per tick from 150 to 189 in four 10-tick
                            // sweeps over indices 16 to 34. Alternating negated and plain cos
                            // swings the stream back and forth.
                            if(attackTick >= 150 && attackTick < 160) {
                                spinStep = attackTick - 150;
                                addEnemyBullet(1, posX, posY, -cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            }

                            if(attackTick >= 160 && attackTick < 170) {
                                spinStep = attackTick - 160;
                                addEnemyBullet(1, posX, posY, cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            }

                            if(attackTick >= 170 && attackTick < 180) {
                                spinStep = attackTick - 170;
                                addEnemyBullet(1, posX, posY, -cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            }

                            if(attackTick >= 180 && attackTick < 190) {
                                spinStep = attackTick - 180;
                                addEnemyBullet(1, posX, posY, cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            }
                        } else {
                            // Below half hp the same sweeps come as two mirrored streams from
                            // points 25 px to each side and 25 px below the centre.
                            if(attackTick >= 150 && attackTick < 160) {
                                spinStep = attackTick - 150;
                                addEnemyBullet(1, posX - 25, posY + 25, -cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                                addEnemyBullet(1, posX + 25, posY + 25, cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            }

                            if(attackTick >= 160 && attackTick < 170) {
                                spinStep = attackTick - 160;
                                addEnemyBullet(1, posX - 25, posY + 25, cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                                addEnemyBullet(1, posX + 25, posY + 25, -cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            }

                            if(attackTick >= 170 && attackTick < 180) {
                                spinStep = attackTick - 170;
                                addEnemyBullet(1, posX - 25, posY + 25, -cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                                addEnemyBullet(1, posX + 25, posY + 25, cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            }

                            if(attackTick >= 180 && attackTick < 190) {
                                spinStep = attackTick - 180;
                                addEnemyBullet(1, posX - 25, posY + 25, cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                                addEnemyBullet(1, posX + 25, posY + 25, -cosTable[spinStep * 2 + 16] * 6, sinTable[spinStep * 2 + 16] * 6);
                            }
                        }

                        break;
                    case 9:
                        // Pattern 9, stage 4 ticks 0 to 19: three random downward type-6 shots per
                        // tick at eight times table speed. attackTick stays 0 until the boss has
                        // entered, and this window includes 0, so the stage 4 boss also fires this
                        // pattern every tick while it descends.
                        spinStep = Math.abs(random.nextInt() % 16) + 16;
                        addEnemyBullet(6, posX, posY, cosTable[spinStep] * 8, sinTable[spinStep] * 8);

                        spinStep = Math.abs(random.nextInt() % 16) + 16;
                        addEnemyBullet(6, posX, posY, cosTable[spinStep] * 8, sinTable[spinStep] * 8);

                        spinStep = Math.abs(random.nextInt() % 16) + 16;
                        addEnemyBullet(6, posX, posY, cosTable[spinStep] * 8, sinTable[spinStep] * 8);
                        break;
                    case 10:

                        // Pattern 10 splits on thirds of maxHp (2000 and 4000 for the stage 4
                        // value of 6000). In the top third it fires one random shot per tick, plus
                        // eight-spoke rings during the six ticks after each start in offsets. In
                        // the windows updateBoss uses, only the starts at 40 and 70 occur.
                        if(hp >= maxHp / 3 * 2) {
                            spinStep = Math.abs(random.nextInt() % 16) + 16;

                            addEnemyBullet(5, posX, posY, cosTable[spinStep] * 4, sinTable[spinStep] * 4);

                            // Each entry is attackTick minus a ring start; a value from 0 to 5 is
                            // the ring step. Even entries twist one way and odd entries the other,
                            // as in pattern 7.
                            int[] offsets = new int[]{attackTick - 40, attackTick - 70, attackTick - 120, attackTick - 150};

                            for(int i = 0; i < 4; ++i) {
                                if(offsets[i] < 6 && offsets[i] >= 0) {
                                    if(i % 2 == 0) {
                                        addEnemyBullet(1, posX, posY, offsets[i] * 10, -60);
                                        addEnemyBullet(1, posX, posY, -offsets[i] * 10, 60);
                                        addEnemyBullet(1, posX, posY, 60, offsets[i] * 10);
                                        addEnemyBullet(1, posX, posY, -60, -offsets[i] * 10);
                                        addEnemyBullet(1, posX, posY, 60 + offsets[i] * 7, -60 + offsets[i] * 7);
                                        addEnemyBullet(1, posX, posY, 60 - offsets[i] * 7, 60 + offsets[i] * 7);
                                        addEnemyBullet(1, posX, posY, -60 + offsets[i] * 7, -60 - offsets[i] * 7);
                                        addEnemyBullet(1, posX, posY, -60 - offsets[i] * 7, 60 - offsets[i] * 7);
                                    } else {
                                        addEnemyBullet(1, posX, posY, -offsets[i] * 10, -60);
                                        addEnemyBullet(1, posX, posY, offsets[i] * 10, 60);
                                        addEnemyBullet(1, posX, posY, -60, offsets[i] * 10);
                                        addEnemyBullet(1, posX, posY, 60, -offsets[i] * 10);
                                        addEnemyBullet(1, posX, posY, -60 - offsets[i] * 7, -60 + offsets[i] * 7);
                                        addEnemyBullet(1, posX, posY, -60 + offsets[i] * 7, 60 + offsets[i] * 7);
                                        addEnemyBullet(1, posX, posY, 60 - offsets[i] * 7, -60 - offsets[i] * 7);
                                        addEnemyBullet(1, posX, posY, 60 + offsets[i] * 7, 60 - offsets[i] * 7);
                                    }
                                }
                            }
                        }

                        // Middle third: on ticks where attackTick - 40 is a multiple of 20 (40,
                        // 60, 80, 280, 300, ...), one type-3 shot is aimed at the player. Type 3
                        // shots burst into a 16-shot ring near the bottom in checkEnemyBulletHits.
                        if(hp >= maxHp / 3 && hp < maxHp / 3 * 2) {
                            if((attackTick - 40) % 20 == 0) {
                                aimVector = computeAimVector(posX, posY, playerX, playerY, 4);
                                addEnemyBullet(3, posX, posY, aimVector[0], aimVector[1]);
                            }
                        }

                        // Bottom third: on the same ticks, two type-3 shots aim at points 40 px
                        // above the bottom corners, the height at which type 3 shots burst.
                        if(hp <= maxHp / 3 && (attackTick - 40) % 20 == 0) {
                            aimVector = computeAimVector(posX, posY, 0, screenHeight - 40, 4);
                            addEnemyBullet(3, posX, posY, aimVector[0], aimVector[1]);
                            aimVector = computeAimVector(posX, posY, screenWidth, screenHeight - 40, 4);
                            addEnemyBullet(3, posX, posY, aimVector[0], aimVector[1]);
                        }
                        break;
                    case 11:
                        // Pattern 11, ticks 120 to 179 and 200 to 259, firing on every tenth tick
                        // counted from 120. At or above a third of maxHp, a type-4 shot aims at
                        // the bottom edge one third in from the side opposite the player;
                        // moveEnemyBullets re-aims type 4 at the player once it reaches the
                        // bottom. Below a third, two type-2 shots go sideways and bounce off the
                        // walls.
                        if(hp >= maxHp / 3) {

                            if((attackTick - 120) % 10 == 0) {
                                if(playerX >= posX) {
                                    aimVector = computeAimVector(posX, posY, screenWidth / 3, screenHeight, 4);
                                    addEnemyBullet(4, posX, posY, aimVector[0], aimVector[1]);
                                } else {
                                    aimVector = computeAimVector(posX, posY, screenWidth / 3 * 2, screenHeight, 4);
                                    addEnemyBullet(4, posX, posY, aimVector[0], aimVector[1]);
                                }
                            }

                        } else {

                            if((attackTick - 120) % 10 == 0) {
                                addEnemyBullet(2, posX, posY, -60, 20);
                                addEnemyBullet(2, posX, posY, 60, 20);
                            }
                        }
                }
            }
        }

        /**
         * Damage counts only while the boss is alive and has entered, so shots during its descent
         * do nothing. hp may go below zero; updateBoss treats hp < 0 as death, so a boss at
         * exactly 0 is still fighting.
         */
        public final void takeDamage(int damage) {
            if(active && entered) {
                hp -= damage;
            }
        }

        /**
         * updateBoss calls this on every tick while hp < 0. The first call (guarded by dead)
         * awards scoreValue once, clears active to stop attacks, and arms the 40 explosion frames
         * that drawGameplay counts in explodeTimer. When a later call sees 39, the 100-tick stage
         * end countdown starts; the next paint makes the timer 40, and updateBoss then drops the
         * boss.
         */
        public final void onDeath() {
            if(!dead) {
                active = false;
                score += scoreValue;
                bossFlash = true;
                flashFrames = 40;
            }

            dead = true;

            if(explodeTimer == 39) {
                bossDying = true;
                stageEndTimer = 100;
            }
        }
    }

    /**
     * Sets full-screen mode before reading the size, so the layout uses the full-screen
     * dimensions. It then places the ship at the horizontal centre, four fifths down the screen,
     * enters the splash state, starts the looping MIDI track and finally starts the game thread.
     */
    public GameCanvas(WeiHuZhanJiMain midlet) {
	
        this.setFullScreenMode(true);
        this.setCommandListener(this);

        screenWidth = getWidth();
        screenHeight = getHeight();

        this.midlet = midlet;

        gameThread = null;

        random = new Random();

        playerX = screenWidth / 2;
        playerY = screenHeight / 5 * 4;

        initLoadState();

        try {
            // If the stream or player cannot be created, the error is printed and player stays
            // null. The start call below then throws, and the catch-all there absorbs it.
            midiStream = getClass().getResourceAsStream("/1.mid");
            player = Manager.createPlayer(midiStream, "audio/midi");
        } catch (MediaException e) {
            System.out.println(e.toString());
        } catch (IOException e) {
            System.out.println("2");
        }

        try {
            // A loop count of -1 makes the player repeat the track without end.
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {}

        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Puts the canvas into the splash state, writes default shot velocities and marks every enemy
     * slot idle, then loads the three logo images.
     */
    private void initLoadState() {
        state = 1;

        for (int i = 0; i < bulletBuffer.length; i++){
            // These defaults are overwritten whenever a shot is spawned; a slot's velocity is
            // always set together with its activation.
            bulletVx[i] = 0;
            bulletVy[i] = -24;
        }

        // 99 is past the 18-frame explosion, so spawnEnemy treats every slot as free from the
        // start.
        for (int i = 0; i < enemyX.length; i++)
            enemyDeathTimer[i] = 99;

        // The logos are static fields, so they load only if not already present, for example from
        // an earlier canvas.
        try {
            if(netLogoImage == null) {
                netLogoImage = Image.createImage("/net.png");
            }

            if(spLogoImage == null) {
                spLogoImage = Image.createImage("/sp.png");
            }

            if(cpLogoImage == null) {
                cpLogoImage = Image.createImage("/cp.png");
            }
        } catch (Exception e) {
            System.out.println("no photo of net||sp");
        }
    }

    /**
     * Each pass updates only while not paused, reconciles music with the pause and music flags,
     * sleeps 20 ms, then repaints and blocks in serviceRepaints until paint has finished. The
     * blocking keeps updates and the collision checks inside paint in step, one of each per pass.
     * Clearing running ends the loop after the current pass.
     */
    public final void run() {
        while (running) {
            Thread.yield();
            if (active){
                updateState();
            }
            updateMusic();

            try {
                Thread.sleep(20L);
            } catch (Exception e) {}//nothing to do
			
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Called when the canvas is hidden. It only ever sets active to false and stops the music when
     * music is enabled; showNotify reverses both.
     */
    public final void hideNotify() {
        if(active){
            active = !active;
        }
        
        if(musicOn) {
            try {
                player.stop();
            } catch (Exception e) {
              
            }
        }
    }

    /**
     * Called when the canvas is shown again. It resumes updates and restarts looping music when
     * music is enabled.
     */
    public final void showNotify() {
        if(!active){
            active = !active;
        }
	
        if(musicOn) {
            try {
                player.setLoopCount(-1);
                player.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Per-tick update chosen by state: splash timing in 1, the menu idle count in 2, the full game
     * step in 8 and the stage loading delay in 14. The other states change only through key input.
     */
    private void updateState() {
        switch(state) {
            case 1:
                // loadProgress rises one per tick from its start value of 100, and key presses may
                // make it jump. From 201 to 260 loadStageImages loads one asset group per 5-tick
                // window, and at 261 the menu opens.
                ++loadProgress;
				
                if(loadProgress > 200) {
                    // The first two logos are released once loading begins. cpLogoImage is kept
                    // because the stage loading screen reuses it.
                    netLogoImage = null;
                    spLogoImage = null;
                    
                    loadStageImages();
                }
				
                if(loadProgress > 260) {
                    state = 2;
                }
                break;
            case 2:
                idleTicks++;
                break;
            case 8:
                ++tick;
                // animCounter cycles through 0 to 219.
                if(animCounter == 219) {
                    animCounter = 0;
                } else {
                    ++animCounter;
                }

                // The order of these steps matters. Timers fire and move player shots; then the
                // ship, enemies and enemy shots move; then the boss moves and fires; then pickups,
                // game over and contact damage are checked. Hits between shots and targets are
                // applied later, in paint.
                updateTimers();
                movePlayer();
                updateEntities();
                updateBoss();
                triggerBossAttack();
                updatePickups();
                checkGameOver();
                checkEnemyCollisions();


                // After the boss explosion, stageEndTimer counts 100 ticks. Then the stage clear
                // screen opens, or after stage 4 the final screen.
                if(bossDying) {
                    if(stageEndTimer > 0) {
                        stageEndTimer--;
                    }

                    if(stageEndTimer == 0) {
                        if(stage < 4) {
                            state = 12;
                        } else {
                            state = 13;
                        }

                        bossImage = null;

                    }
                }

                break;
            case 14:
                // drawLoading fills the bar over 50 ticks. After 61 ticks the stage is reset and
                // play begins.
                ++transitionTimer;
                if(transitionTimer > 60) {
                    resetStage();
                    state = 8;
                }
                break;
        }
    }
	
    // Loads the game images a few at a time while the splash progress bar runs.
    private void loadStageImages() {
		// Each 5-tick window of loadProgress loads one group: 201-204 menu art, 205-209 ship and
		// shot, 210-214 HUD icons, side guns and player blast, 215-224 bomb art, 225-229
		// explosions, 230-234 laser, 235-239 enemies, 245-249 enemy shots, 250-254 pickups. Null
		// checks let most groups load once even though each window spans several ticks. An
		// exception ends the rest of that call and is logged with the current progress.
		try{
        if(loadProgress > 200 && loadProgress < 205) {
        
                if(titleImage == null) {
                    titleImage = Image.createImage("/title.png");
                }

                if(menuImage == null) {
                    menuImage = Image.createImage("/menu.png");
                }

                if(arrowImage == null) {
                    arrowImage = Image.createImage("/arrow.png");
                }
            }

            if(loadProgress >= 205 && loadProgress < 210) {
     
               if(playerImage == null) {
                    playerImage = Image.createImage("/p.png");
                }

                if(playerShotImage == null) {
                    playerShotImage = Image.createImage("/tshot.png");
                }
            }

            if(loadProgress >= 210 && loadProgress < 215) {
                if(lifeIcon == null) {
                    lifeIcon = Image.createImage("/lifeicon.png");
                }

                if(bombIcon == null) {
                    bombIcon = Image.createImage("/bombicon.png");
                }

                if(sideGunImage == null) {
                    sideGunImage = Image.createImage("/pg.png");
                }

                if(bombPlayerImage == null) {
                    bombPlayerImage = Image.createImage("/bomb_p.png");
                }
            }

			
            if(loadProgress >= 215 && loadProgress < 220) {
                 if(shockRingImage == null) {
                    shockRingImage = Image.createImage("/sa1.png");
                }

                if(beamImage == null) {
                    beamImage = Image.createImage("/sa2.png");
                }
            }
            if(loadProgress >= 220 && loadProgress < 225) {
                if(flameImage == null) {
                    flameImage = Image.createImage("/sa3.png");
                }
            }
			
            if(loadProgress >= 225 && loadProgress < 230) {
                if(enemyBombImage == null) {
                    enemyBombImage = Image.createImage("/ebomb2.png");
                }
                if(bossBombImage == null) {
                    bossBombImage = Image.createImage("/bomb_boss.png");
                }
            }

            if(loadProgress >= 230 && loadProgress < 235) {
             
                for(int i = 0; i < 4; ++i) {
                    if(laserImages[i] == null) {
                        laserImages[i] = Image.createImage("/jg_" + i + ".png");
                    }
                }

                if(laserHitImage == null) {
                    laserHitImage = Image.createImage("/lazerHit.png");
                }

            }
			
            if(loadProgress >= 235 && loadProgress < 240) {     
                for(int i = 1; i < 9; ++i) {
                    if(enemySprites[i] == null) {
                        enemySprites[i] = Image.createImage("/e" + i + ".png");
                    }
                }
            }

	
            if(loadProgress >= 245 && loadProgress < 250) {
      
                for(int i = 0; i < enemyX.length; i++){
                    enemyX[i] = 0;
                    enemyY[i] = 0;	
                }

                for(int i = 0; i < 8; ++i) {
                    enemyBulletImages[i] = Image.createImage("/eshot" + i + ".png");
                }
            }
			
            if(loadProgress >= 250 && loadProgress < 255) {
                if(pickupImage == null) {
                    pickupImage = Image.createImage("/item.png");
                 }
            }
        } catch (Exception e) {
            System.out.println("no photo");
            printLog(loadProgress + "");
        }
    }

    /**
     * Resets the values that span a whole game: stage 1, score 0, 4 lives, 3 bombs, weapon 0 at
     * level 1. It also selects the resume entry so the menu offers to continue. stage must be set
     * before resetStage, because resetStage builds the pending boss from it.
     */
    private void startNewGame() {
        menuIndex = 7;
        resumeAvailable = true;
        animCounter = 0;
        stage = 1;
        score = 0;

        lives = 4;
        bombs = 3;
		
        sideGunsActive = true;
        weaponType = 0;
        weaponLevel = 1;

        bossDying = false;
		
        resetStage();
    }

    /**
     * Clears per-stage state. The ship restarts below the screen with 60 ticks of invincibility,
     * wave playback restarts, and every shot, enemy and pickup slot is freed. A new BossState is
     * built only when none is pending, so moving to another stage relies on the previous one
     * having been taken by promoteBoss or dropped by clearBossAssets.
     */
    private void resetStage() {
        bossDying = false;
        active = true;
        alive = true;
        playerX = screenWidth / 2;
        // updateTimers decrements spawnTimer before movePlayer tests it, so starting at 20 the
        // ship rises 4 px on 19 ticks, 76 px in all, and ends at screenHeight - 56.
        playerY = screenHeight + 20;

        moveUp = false;
        moveDown = false;
        moveLeft = false;
        moveRight = false;

        deathTimer = 0;
        invincibleTimer = 60;
        spawnTimer = 20;

        patternLoaded = false;
        gameOverTimer = 0;
		
        patternIndex = 0;
        bossAssigned = false;
        bossAllowed = false;
        boss = null;
        // The constructor reads the current stage, which callers have already set.
        if(pendingBoss == null) {
            pendingBoss = new BossState();
        }

        for(int i = 0; i < bulletBuffer.length; ++i) {
            bulletActive[i] = false;
        }

        for(int i = 0; i < enemyActive.length; ++i) {
            enemyActive[i] = false;
            enemyType[i] = 0;
            // 99 in enemyDeathTimer marks the slot idle, and 99 in enemyDrop means no pickup.
            enemyDeathTimer[i] = 99;
            enemyDrop[i] = 99;
        }

        for(int i = 0; i < enemyBulletActive.length; ++i) {
            enemyBulletActive[i] = false;
        }

        for(int i = 0; i < pickupActive.length; ++i) {
            pickupActive[i] = false;
        }
    }

    /**
     * Drops the waiting boss so the next resetStage builds one for the stage current at that time.
     */
    private void clearBossAssets() {
        pendingBoss = null;
        bossImage = null;
    }

    /**
     * Adds escort waves during the boss fight, keyed to the boss attack clock. Stage 1 adds one at
     * tick 100; stage 2 at 100 and 200; stage 3 whenever attackTick % 70 == 1, which is 1, 71 and
     * 141 in its 0 to 210 cycle. Stage 4 adds none.
     */
    private void triggerBossAttack() {
        if(bossAllowed && boss != null && !boss.dead) {

            switch(stage) {
                case 1:
                    if(boss.attackTick == 100) {
                        spawnWavePattern(6);
                    }
                    break;
                case 2:
                    if(boss.attackTick == 100 || boss.attackTick == 200) {
                        spawnWavePattern(6);
                    }
                    break;
                case 3:
                    if(boss.attackTick % 70 == 1) {
                        spawnWavePattern(9);
                    }
                    break;
                case 4:
                    break;
            }
        }
    }

    /**
     * Contact damage. The ship is hit when its centre lies within half an enemy's width and height
     * of the enemy centre; enemy types 3 and 7 are excluded and never harm by contact. onPlayerHit
     * ignores hits while invincible.
     */
    private void checkEnemyCollisions() {
        for(int i = 0; i < enemyX.length; ++i) {
            if(enemyType[i] != 0 && enemyType[i] != 3 && enemyType[i] != 7 && enemyActive[i] && alive && Math.abs(enemyX[i] - playerX) <= enemyWidth[i] >> 1 && Math.abs(enemyY[i] - playerY) <= enemyHeight[i] >> 1) {
                onPlayerHit();
            }
        }

        // The boss body counts as a 27 px box around its centre on each axis, whatever the stage's
        // sprite size.
        if(boss != null && boss.active && alive && Math.abs(boss.posX - playerX) <= 27 && Math.abs(boss.posY - playerY) <= 27) {
            onPlayerHit();
        }
    }

    /**
     * First step of every game tick: respawn, spawn and invincibility counters, weapon fire,
     * player-shot movement and bomb recharge.
     */
    private void updateTimers() {
        // Respawns once the death sequence has counted 40 paint frames and a life remains. The
        // ship re-enters from below with a full stock of 3 bombs.
        if(!alive && deathTimer >= 40 && lives > 0) {
            alive = true;
            deathTimer = 0;
            bombs = 3;
            invincibleTimer = 60;
            spawnTimer = 20;
            playerX = screenWidth / 2;
            playerY = screenHeight + 20;
        }

        if(spawnTimer > 0) --spawnTimer;
        if(invincibleTimer > 0) --invincibleTimer;

        // With a reload of 5, the values run 4, 3, 2, 1, 0 and then -1, which fires, so a volley
        // comes every 6 ticks.
        --attackTimer;
        if(attackTimer < 0) firePlayerWeapon();

        updateBullets();

        // 450 counts (15 × 30) add a bomb. Without key presses that takes 450 ticks; each press
        // adds 3 more counts. drawHud shows bombRecharge / 30 as a bar of 0 to 15 px.
        if(bombs < 3) ++bombRecharge;
        if(bombs < 3 && bombRecharge / 30 >= 15) {
            ++bombs;
            bombRecharge = 0;
        }

        // After a bomb sets it to 1, flashTimer keeps counting up every tick.
        if(flashTimer > 0) ++flashTimer;
    }

    /**
     * Wave playback advances only on every 30th tick. Enemies then move, age and shoot, and enemy
     * shots move, on every tick.
     */
    private void updateEntities() {
        if(tick % 30 == 0) {
            spawnFromPattern();
        }

        moveEnemies();
        enemyShoot();
        moveEnemyBullets();
    }

    /**
     * Promotes the pending boss once the wave list has ended, and discards the boss once its
     * explosion reaches 40 frames. Otherwise it steps the live boss: movement, the attack clock
     * and the stage's pattern windows. Windows are tested in else-if order, so at most one pattern
     * runs per tick.
     */
    private void updateBoss() {
        if(bossAllowed && boss == null && !bossDying) {
            promoteBoss();
        }

        // The 40 frames are counted by drawGameplay, so removal follows the paint after
        // explodeTimer reaches 40.
        if(boss != null && boss.explodeTimer >= 40) {
            boss = null;
        }

        if(bossAllowed && boss != null) {
            if(boss.attackPhase > 0) {
                boss.attackPhase--;
            }

            boss.update();

            // The clock advances only after entry and wraps to 0 after reaching attackPeriod. With
            // attackPeriod 140 it runs 0 to 140, a 141-tick cycle.
            if(boss.entered) {
                if(boss.attackTick == boss.attackPeriod) {
                    boss.attackTick = 0;
                } else {
                    ++boss.attackTick;
                }
            }

            // Stage 1 runs pattern 0 on ticks 1-19, 1 on 60-79 and 2 on 100-119. Stage 2 runs 3 on
            // even ticks 2-38, 4 on ticks 60-78 divisible by 3, and 5 on 120-179. Stage 3 runs 6,
            // 7 and 8. Stage 4 runs 9, then 10, 11, 11 and 10 in turn.
            switch(stage) {
                case 1:
                    if(boss.attackTick > 0 && boss.attackTick < 20) {
                        boss.fire(0);
                    } else if(boss.attackTick >= 60 && boss.attackTick < 80) {
                        boss.fire(1);
                    } else if(boss.attackTick >= 100 && boss.attackTick < 120) {
                        boss.fire(2);
                    }
                    break;
                case 2:
                    if(boss.attackTick > 0 && boss.attackTick < 40 && boss.attackTick % 2 == 0) {
                        boss.fire(3);
                    } else if(boss.attackTick >= 60 && boss.attackTick < 80 && boss.attackTick % 3 == 0) {
                        boss.fire(4);
                    } else if(boss.attackTick >= 120 && boss.attackTick < 180) {
                        boss.fire(5);
                    }
                    break;
                case 3:
                    if(boss.attackTick > 0 && boss.attackTick < 60) {
                        boss.fire(6);
                    } else if(boss.attackTick >= 80 && boss.attackTick < 140) {
                        boss.fire(7);
                    } else if(boss.attackTick >= 150 && boss.attackTick < 200) {
                        boss.fire(8);
                    }
                    break;
                case 4:
                    if(boss.attackTick >= 0 && boss.attackTick < 20) {
                        boss.fire(9);
                    } else if(boss.attackTick >= 40 && boss.attackTick < 100) {
                        boss.fire(10);
                    } else if(boss.attackTick >= 120 && boss.attackTick < 180) {
                        boss.fire(11);
                    } else if(boss.attackTick >= 200 && boss.attackTick < 260) {
                        boss.fire(11);
                    } else if(boss.attackTick >= 280 && boss.attackTick < 360) {
                        boss.fire(10);
                    }
                    break;
            }

            // Death means hp below zero. onDeath then runs every tick until the boss is removed,
            // and its dead guard stops repeated scoring.
            if(boss.hp < 0) {
                boss.onDeath();
            }
        }
    }

    /**
     * Moves pickups first, then tests collection at their new positions.
     */
    private void updatePickups() {
        updatePickupMotion();
        collectPickups();
    }

    /**
     * Registered as the command listener in the constructor, but it does nothing; all input
     * arrives through keyPressed and keyReleased.
     */
    public final void commandAction(Command command, Displayable displayable) {
    
    }

    /**
     * Called on every loop pass, including while paused. When music is enabled and the game is not
     * paused it requests looping playback; otherwise it stops the player.
     */
    private void updateMusic() {
        if(musicOn && active) {
            try {
                player.setLoopCount(-1);
                player.start();
            } catch(Exception e) {

            }
        }

        if(!musicOn || !active) {
            try {
                player.stop();
            } catch(MediaException e) {

            }
        } else if(active) {
            try {
                player.setLoopCount(-1);
                player.start();
            } catch(Exception e) {

            }
        }
    }

    /**
     * Key handling by state, comparing raw key codes. -6 and -5 confirm in the menu, and -6 leaves
     * the info screens. In play, -7 toggles pause and -1 to -4 pair with KEY_NUM2, 8, 4 and 6 for
     * movement. Every press in any state also adds 3 to the bomb recharge while bombs are below 3.
     */
    public final void keyPressed(int keyCode) {
        if(state == 1) {
            // On the splash, a key skips the current logo: below 100 it jumps to 100, and from 101
            // to 199 it jumps to 200. Exactly 100 (the start value) and progress past 200 are not
            // changed.
            if(loadProgress < 100) {
                loadProgress = 100;
            } else if(loadProgress > 100 && loadProgress < 200) {
                loadProgress = 200;
            }
        }

        switch(state) {
            case 2:
                switch(keyCode) {

                    case -6:
                    case -5:
                        // Menu entries: 1 drops any waiting boss, starts a new game and shows the
                        // stage loading bar; 2 shows controls; 3 shows about; 4 and 5 set the
                        // music flag and swap to the other entry; 6 stops the loop and destroys
                        // the MIDlet; 7 resumes only while a game is in progress.
                        switch(menuIndex) {
                            case 1:
                                clearBossAssets();
                                startNewGame();
                                transitionTimer = 0;
                                state = 14;
                                // Requests a collection now that the previous boss and stage
                                // objects are released.
                                System.gc();
                                break;
                            case 2:
                                state = 10;
                                break;
                            case 3:
                                state = 3;
                                break;
                            case 4:
                                musicOn = true;
                                menuIndex = 5;
                                break;
                            case 5:
                                musicOn = false;
                                menuIndex = 4;
                                break;
                            case 6:
                                try {
                                    running = false;
                                    this.midlet.destroyApp(false);
                                    this.midlet.notifyDestroyed();
                                } catch (Exception e) {
                                }
                                break;
                            case 7:
                                if(resumeAvailable){
                                    state = 8;
                                }
                                break;
                        }
                        break;
                }
                break;
            case 3:
                switch(keyCode) {

                    case -6:
                        state = 2;
                }
                break;
            case 8:
                switch(keyCode) {

                    case -7:
                        // -7 toggles pause. Pausing clears every move flag, because keyReleased
                        // ignores releases while paused and a held direction would otherwise
                        // stick.
                        if(active) {
                            active = false;
                            moveUp = false;
                            moveDown = false;
                            moveLeft = false;
                            moveRight = false;
                        } else {
                            active = true;
                        }
                        break;
                    case -6:

                        // -6 returns to the menu only while not paused. Once game over has shown
                        // for 40 ticks, it also resets the selection to new game and withdraws
                        // resume.
                        if(gameOverTimer >= 40) {
                            menuIndex = 1;
                            if(active) {
                                state = 2;
                            }
                            resumeAvailable = false;
                        } else {
                            if(active) {
                                state = 2;
                            }
                        }

                        break;
                    case -4:
                    case KEY_NUM6:
                        if(active) {
                            moveRight = true;
                        }
                        break;
                    case -3:
                    case KEY_NUM4:
                        if(active) {
                            moveLeft = true;
                        }
                        break;
                    case -2:
                    case KEY_NUM8:

                        if(active) {
                            moveDown = true;
                        }
                        break;
                    case -1:
                    case KEY_NUM2:
                        if(active) {
                            moveUp = true;
                        }
                        break;
                    // Bombs go off only while not paused; useBomb checks the stock and that the
                    // ship is alive.
                    case KEY_NUM0:
                        if(active){
                            useBomb();
                        }
                        break;
                }
                break;
            case 10:
                switch(keyCode) {

                    case -6:
                        state = 2;
                        break;
                }
                break;
            case 12:
                switch(keyCode) {

                    case -6:
                        // Stage clear: -6 raises stage and shows the loading bar. resetStage runs
                        // afterwards from state 14, so the new BossState is built for the raised
                        // stage.
                        if(stage >= 4) {
                            state = 13;
                        } else {
                            stage += 1;
                            transitionTimer = 0;
                            state = 14;
                        }
                        break;
                }
                break;
            case 13:
                switch(keyCode) {

                    case -6:
                        menuIndex = 1;
                        state = 2;
                        resumeAvailable = false;
                        break;
                }
                break;
        }

        if(bombs < 3) bombRecharge += 3;
    }

    /**
     * Menu navigation acts on release. -4 moves forward through 1, 2, 3, the music entry (5 while
     * on, 4 while off), 6, then 7 when resume is available, and back to 1; -3 walks the same ring
     * backwards. Each move resets idleTicks. In play, releases clear the matching move flag.
     */
    public final void keyReleased(int keyCode) {
        switch(state) {
            case 2:
                switch(keyCode) {
                    case -4:
                        if(menuIndex == 6) {
                            if(resumeAvailable) {
                                menuIndex = 7;
                            } else {
                                menuIndex = 1;
                            }
                        } else if(menuIndex == 7) {
                            menuIndex = 1;
                        } else if(menuIndex == 3) {
                            if(musicOn) {
                                menuIndex = 5;
                            } else {
                                menuIndex = 4;
                            }
                        } else if(menuIndex == 4) {
                            menuIndex = 6;
                        } else {
                            ++menuIndex;
                        }

                        idleTicks = 0;
                        break;
                    case -3:
                        if(menuIndex == 1) {
                            if(resumeAvailable) {
                                menuIndex = 7;
                            } else {
                                menuIndex = 6;
                            }
                        } else if(menuIndex == 6) {
                            if(musicOn) {
                                menuIndex = 5;
                            } else {
                                menuIndex = 4;
                            }
                        } else if(menuIndex == 5) {
                            menuIndex = 3;
                        } else {
                            --menuIndex;
                        }

                        idleTicks = 0;
                        break; 
                }
                break;

            // Releases are ignored while paused; pausing has already cleared every flag.
            case 8:
                if(active) {
                    switch (keyCode) {
                        case -4:
                        case KEY_NUM6:
                            moveRight = false;
                            break;
                        case -3:
                        case KEY_NUM4:
                            moveLeft = false;
                            break;
                        case -2:
                        case KEY_NUM8:
                            moveDown = false;
                            break;
                        case -1:
                        case KEY_NUM2:
                            moveUp = false;
                            break;
                       }
                    }

                    break;
        }
    }

    /**
     * The platform calls this for each repaint; serviceRepaints in run waits for it to finish.
     */
    public final void paint(Graphics graphics) {
        renderFrame(graphics);
    }

    /**
     * While paused, only the banner is drawn and no clear happens first. Otherwise the screen is
     * cleared to black and the screen for the current state is drawn; states without a case show
     * just the black screen.
     */
    private void renderFrame(Graphics graphics) {
        if(!active) {
            drawPaused(graphics);
            return;
        }

        clearScreen(graphics);

        switch(state) {
            case 1:
                drawSplash(graphics);
                break;
            case 2:
                drawMenu(graphics);
                break;
            case 3:
                drawAbout(graphics);
                break;
            case 8:
                drawGameplay(graphics);
                break;
            case 10:

                drawControlsHelp(graphics);
                break;
            case 12:

                drawStageClear(graphics);
                break;
            case 13:
                drawGameComplete(graphics);
                break;
            case 14:
                drawLoading(graphics);
                break;
        }
    }

    /**
     * White screen with a centred logo chosen by loadProgress: netLogo below 100, spLogo from 100
     * to 199, then cpLogo with a green-framed orange bar. The bar grows from 200 (0 px) to 250
     * (100 px) and stays full until 259. Anchor 3 centres each image on its point.
     */
    private void drawSplash(Graphics graphics) {
        graphics.setColor(-1);
        graphics.fillRect(0, 0, screenWidth + 2, screenHeight + 2);

        if(loadProgress < 100) {
            graphics.drawImage(netLogoImage, screenWidth / 2, screenHeight / 2, 3);
        } else if(loadProgress >= 100 && loadProgress < 200) {
            graphics.drawImage(spLogoImage, screenWidth / 2, screenHeight / 2, 3);
        } else if(loadProgress >= 200 && loadProgress < 250) {

            graphics.drawImage(cpLogoImage, screenWidth / 2, screenHeight / 2, 3);

            graphics.setColor(65280);
            graphics.drawRect(screenWidth / 2 - 50 - 1, screenHeight / 2 + 30 - 1, 102, 10);


            graphics.setColor(255, 168, 0);
            // loadProgress - 200 << 1 is (loadProgress - 200) × 2, because subtraction binds
            // tighter than the shift. At 230 the bar is 60 px of its 100.
            graphics.fillRect(screenWidth / 2 - 50, screenHeight / 2 + 30, loadProgress - 200 << 1 , 8);
        } else if(loadProgress >= 250 && loadProgress < 260) {

            graphics.drawImage(cpLogoImage, screenWidth / 2, screenHeight / 2, 3);

            graphics.setColor(65280);
            graphics.drawRect(screenWidth / 2 - 50 - 1, screenHeight / 2 + 30 - 1, 102, 10);


            graphics.setColor(255, 168, 0);

            graphics.fillRect(screenWidth / 2 - 50, screenHeight / 2 + 30, 100, 8);
        }

        // The prompt shows only while a key can still skip a logo, and it sits centred on the
        // bottom edge (anchor 33).
        if(loadProgress < 200) {
            graphics.setColor(16711680);
            graphics.drawString("按任意键继续", screenWidth / 2, screenHeight, 33);
        }
    }

    /**
     * The menu strip is clipped to a 53 × 13 window 39 px above the bottom and moved up 13 px per
     * index, so index n shows row n - 1. For example, index 1 puts the strip's top exactly at the
     * window, and index 3 moves it 26 px higher. The arrows show for 3 of every 6 idle ticks.
     */
    private void drawMenu(Graphics graphics) {
        graphics.drawImage(titleImage, 0, 0, 20);

        // The label stays hidden until idleTicks exceeds 1, about two ticks after each move.
        if(idleTicks > 1) {
            graphics.setClip(63, this.getHeight() - 39, 53, 13);

            graphics.drawImage(menuImage, 63, getHeight() - 13 * (menuIndex + 2), 20);
        }

        if(idleTicks % 6 < 3) {
            graphics.setClip(53, this.getHeight() - 39, 8, 13);
            graphics.drawImage(arrowImage, 53, this.getHeight() - 39, 20);

            // The right arrow's clip starts 7 px into an image placed at 110, so it exposes a
            // different part of the same image than the left clip does.
            graphics.setClip(117, this.getHeight() - 39, 8, 13);
            graphics.drawImage(arrowImage, 110, this.getHeight() - 39, 20);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws back to front: death flash, bomb tint, boss, enemies, pickups, player shots, ship,
     * side guns, enemy shots, boss blasts, HUD and overlays. drawBullets and drawEnemyBullets also
     * apply hits. Several counters advance here rather than in updateState: boss explodeTimer,
     * flashFrames and the player's deathTimer, once per paint.
     */
    private void drawGameplay(Graphics graphics) {
        drawFlash(graphics);

        // The bomb tint shows when flashTimer is 2, 4, 6 or 8, giving four one-frame flashes in
        // the 8 ticks after a bomb.
        if(flashTimer > 0 && flashTimer < 10 && flashTimer % 2 == 0) {
            drawWeaponTint(graphics);
        }

        if(boss != null) {
            boss.draw(graphics);

            // These are the 40 frames armed by onDeath; each paint advances explodeTimer by one.
            if(bossFlash && flashFrames > 0) {
                boss.drawExplosion(graphics);
                boss.explodeTimer++;
                flashFrames--;
            }
        }

        drawEnemies(graphics);
        drawPickups(graphics);
        drawBullets(graphics);
        drawPlayerShip(graphics);

        // Respawn waits for deathTimer to reach 40, and this counts it on paints; the blast itself
        // ends at 21.
        if(!alive && deathTimer < 40) {
            drawDeathAnimation(graphics);
            deathTimer++;
        }

        drawSideGuns(graphics);
        drawEnemyBullets(graphics);

        if(boss != null && (boss.hp <= 0)) {
            boss.drawExplosion(graphics);
        }

        drawHud(graphics);
        drawGameOver(graphics);
        drawBreakText(graphics);
    }

    /**
     * Loading screen between stages. The bar grows 2 px per tick until transitionTimer reaches 50
     * (100 px), then stays full until updateState starts the stage after 60.
     */
    private void drawLoading(Graphics graphics) {
        if(transitionTimer <= 50 && transitionTimer >= 0) {
            graphics.setColor(-1);
            graphics.fillRect(-1, -1, screenWidth + 2, screenHeight + 2);

            graphics.drawImage(cpLogoImage, screenWidth / 2, screenHeight / 2, 3);

            graphics.setColor(65280);

            graphics.drawRect(screenWidth / 2 - 50 - 1, screenHeight / 2 + 30 - 1, 102, 10);

            graphics.setColor(255, 168, 0);

            graphics.fillRect(screenWidth / 2 - 50, screenHeight / 2 + 30, transitionTimer << 1, 8);
        } else {
            graphics.setColor(-1);

            graphics.fillRect(-1, -1, screenWidth + 2, screenHeight + 2);

            graphics.drawImage(cpLogoImage, screenWidth / 2, screenHeight / 2, 3);

            graphics.setColor(65280);
            graphics.drawRect(screenWidth / 2 - 50 - 1, screenHeight / 2 + 30 - 1, 102, 10);

            graphics.setColor(255, 168, 0);

            graphics.fillRect(screenWidth / 2 - 50, screenHeight / 2 + 30, 100, 8);
        }
    }

    /**
     * Black band across the middle. The two strings sit just above and just below the centre line,
     * through anchors 33 (bottom-centred) and 17 (top-centred).
     */
    private void drawPaused(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, screenHeight / 2 - 20, screenWidth, 40);

        graphics.setColor(0, 0, 255);
        graphics.drawString("游戏暂停", screenWidth / 2, screenHeight / 2, 33);
        graphics.drawString("按右软键返回", screenWidth / 2, screenHeight / 2, 17);
    }



    /**
     * Static key guide. keyPressed returns to the menu on -6, and the hint sits at the bottom-left
     * corner (anchor 36).
     */
    private void drawControlsHelp(Graphics graphics) {
        clearScreen(graphics);

        graphics.setColor(255, 255, 255);
        graphics.drawString("操作方法", screenWidth / 2, 0, 17);
        graphics.drawString("2或上：向上移动", screenWidth / 2, 15, 17);
        graphics.drawString("8或上：向下移动", screenWidth / 2, 30, 17);
        graphics.drawString("4或上：向左移动", screenWidth / 2, 45, 17);
        graphics.drawString("6或上：向右移动", screenWidth / 2, 60, 17);
        graphics.drawString("0：放炸弹", screenWidth / 2, 75, 17);
        graphics.drawString("确认", 0, screenHeight, 36);
    }

    /**
     * Static credits text. keyPressed returns to the menu on -6.
     */
    private void drawAbout(Graphics graphics) {
        clearScreen(graphics);

        graphics.setColor(255, 255, 255);
        graphics.drawString("关于", screenWidth / 2, 0, 17);
        graphics.drawString("内容提供", screenWidth / 2, 15, 17);
        graphics.drawString("示例数码娱乐科技", screenWidth / 2, 30, 17);
        graphics.drawString("Sample Studio", screenWidth / 2, 45, 17);
        graphics.drawString("客服电话", screenWidth / 2, 60, 17);
        graphics.drawString("000-00000000", screenWidth / 2, 75, 17);
        graphics.drawString("邮箱", screenWidth / 2, 90, 17);
        graphics.drawString("service@studio.example", screenWidth / 2, 105, 17);
        graphics.drawString("开发：示例作者", screenWidth / 2, 120, 17);
        graphics.drawString("美工：示例画师", screenWidth / 2, 135, 17);
        graphics.drawString("确认", 0, screenHeight, 36);
    }

    /**
     * Shown until -6, which advances to the next stage through the loading bar.
     */
    private void drawStageClear(Graphics graphics) {
        clearScreen(graphics);
			
        graphics.setColor(0, 0, 255);
        graphics.drawString("任务完成", screenWidth / 2, screenHeight / 2, 33);


        graphics.setColor(0, 0, 255);
        graphics.drawString("进入下一关", screenWidth / 2, screenHeight / 2, 17);


        graphics.setColor(255, 255, 255);
        graphics.drawString("确定", 0, screenHeight, 36);
    }

    /**
     * Final screen after stage 4; -6 returns to the menu and withdraws resume.
     */
    private void drawGameComplete(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        graphics.setColor(255, 255, 255);
        graphics.drawString("恭喜您通过所有关卡", screenWidth / 2, screenHeight / 2, 33);
        graphics.drawString("返回", 0, screenHeight, 36);
    }

    /**
     * Fills one pixel beyond every edge so no border of the previous frame survives.
     */
    private void clearScreen(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(-1, -1, screenWidth + 2, screenHeight + 2);
    }

    /**
     * From explodeTimer 21 to 39 the whole screen strobes: white when the timer % 4 is 2 or 3, and
     * black when it is 0 or 1, so each colour holds for two frames.
     */
    private void drawFlash(Graphics graphics) {
        if(boss != null && !boss.active && boss.explodeTimer > 20 && boss.explodeTimer < 40) {
            if(boss.explodeTimer % 4 != 0 && boss.explodeTimer % 4 != 1) {
                graphics.setColor(255, 255, 255);
            } else {
                graphics.setColor(0, 0, 0);
            }

            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Appears 40 ticks into game over and alternates white and red every 2 ticks until
     * checkGameOver leaves at 100.
     */
    private void drawGameOver(Graphics graphics) {
        if(gameOverTimer >= 40) {
            if(tick % 4 < 2) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(16711680);
            }

            graphics.drawString("游戏结束", screenWidth / 2, screenHeight / 2, 17);
        }
    }

    /**
     * Once lives reach 0, counts 100 ticks and then returns to the menu with resume withdrawn and
     * the waiting boss dropped, so the next game builds a new one.
     */
    private void checkGameOver() {
        if(lives == 0) {
            if(gameOverTimer >= 100) {
                menuIndex = 1;
                state = 2;
                resumeAvailable = false;
                clearBossAssets();
            } else {
                ++gameOverTimer;
            }
        }
    }

    /**
     * Blinks every 2 ticks through the stage end countdown, using whatever colour was set last.
     */
    private void drawBreakText(Graphics graphics) {
        if(bossDying && tick % 4 < 2) {
            graphics.drawString("击   破!", screenWidth / 2, screenHeight / 2 - 15, 17);
        }
    }

    /**
     * While spawnTimer is positive the ship rises 4 px per tick and input is ignored. After that,
     * each held direction moves 3 px, limited to 7 px from the top and bottom and 3 px from the
     * sides. The limit is tested before moving, so for one tick the ship can pass a limit by up to
     * 2 px before being set onto it: from y 9 moving up it goes to 6, and the next tick sets 7.
     */
    private void movePlayer() {
        if(spawnTimer > 0){
            playerY -= 4;
        }
        
        if(alive && spawnTimer <= 0){
           if(moveUp){
                if(playerY <= 7){
                playerY = 7;
                }else{
                playerY -= moveSpeed;
                }
            }

            if(moveDown){
                if(playerY >= screenHeight - 7){
                playerY = screenHeight - 7;
                }else{
                playerY += moveSpeed;
                }
            }

            if(moveLeft){
                if(playerX <= 3){
                playerX = 3;
                }else{
                playerX -= moveSpeed;
                }
            }

            if(moveRight){
                if(playerX >= screenWidth - 3){
                playerX = screenWidth - 3;
                }else{
                playerX += moveSpeed;
                }
            }
        }
    }

    /**
     * Clips a 25 × 15 box around the ship and shifts the centred strip 25 px right when moving
     * left, or 25 px left when moving right, so a different frame shows through the clip.
     */
    private void drawPlayerShip(Graphics graphics) {
        graphics.setClip(playerX - 12, playerY - 8, 25, 15);

        if(alive) {
            // While invincible, the ship is drawn only on ticks where invincibleTimer % 4 == 0, so
            // it shows one tick in four and appears to blink.
            if(invincibleTimer > 0 && invincibleTimer % 4 == 0) {
                if(moveLeft){
                    graphics.drawImage(playerImage, playerX + 25, playerY, 3);
                } else if(moveRight){
                    graphics.drawImage(playerImage, playerX - 25, playerY, 3);
                } else {
                    graphics.drawImage(playerImage, playerX, playerY, 3);
                }

            } else if(invincibleTimer <= 0) {
                if(moveLeft){
                    graphics.drawImage(playerImage, playerX + 25, playerY, 3);
                } else if(moveRight){
                    graphics.drawImage(playerImage, playerX - 25, playerY, 3);
                } else {
                    graphics.drawImage(playerImage, playerX, playerY, 3);
                }
            }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
	
        if(!alive){
            drawDeathAnimation(graphics);
        }
    }

    /**
     * Also recomputes the side gun centres, 7 px to each side of and 15 px above the ship;
     * checkEnemyBulletHits uses them later in the same paint. The 10 px frames step every 6 ticks
     * through four offsets, a 24-tick cycle.
     */
    private void drawSideGuns(Graphics graphics) {
        sideGunX[0] = playerX - 7;
        sideGunY[0] = playerY - 15;
        sideGunX[1] = playerX + 7;
        sideGunY[1] = playerY - 15;

        if(alive && sideGunsActive) {
            if(tick % 24 < 6) {
                graphics.setClip(sideGunX[0] - 5, sideGunY[0] - 3, 10, 7);
                graphics.drawImage(sideGunImage, sideGunX[0] - 5, sideGunY[0] - 3, 20);

                graphics.setClip(sideGunX[1] - 5, sideGunY[1] - 3, 10, 7);
                graphics.drawImage(sideGunImage, sideGunX[1] - 5, sideGunY[1] - 3, 20);
            } else if(tick % 24 < 12) {
                graphics.setClip(sideGunX[0] - 5, sideGunY[0] - 3, 10, 7);
                graphics.drawImage(sideGunImage, sideGunX[0] - 15, sideGunY[0] - 3, 20);

                graphics.setClip(sideGunX[1] - 5, sideGunY[1] - 3, 10, 7);
                graphics.drawImage(sideGunImage, sideGunX[1] - 15, sideGunY[1] - 3, 20);
            } else if(tick % 24 < 18) {
                graphics.setClip(sideGunX[0] - 5, sideGunY[0] - 3, 10, 7);
                graphics.drawImage(sideGunImage, sideGunX[0] - 25, sideGunY[0] - 3, 20);

                graphics.setClip(sideGunX[1] - 5, sideGunY[1] - 3, 10, 7);
                graphics.drawImage(sideGunImage, sideGunX[1] - 25, sideGunY[1] - 3, 20);
            } else if(tick % 24 < 24) {
                graphics.setClip(sideGunX[0] - 5, sideGunY[0] - 3, 10, 7);
                graphics.drawImage(sideGunImage, sideGunX[0] - 35, sideGunY[0] - 3, 20);

                graphics.setClip(sideGunX[1] - 5, sideGunY[1] - 3, 10, 7);
                graphics.drawImage(sideGunImage, sideGunX[1] - 35, sideGunY[1] - 3, 20);
            }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Reserve lives (lives - 1) along the bottom left, and bombs from the centre in 17 px steps.
     * Score is at the top left and the stage number at the top right (anchor 24).
     */
    private void drawHud(Graphics graphics) {

        for(int i = 0; i < lives - 1; i++) {
            graphics.drawImage(lifeIcon, 2 + i * 10, screenHeight, 36);
        }
		
        for(int i = 0; i < bombs; i++){
            graphics.drawImage(bombIcon, screenWidth / 2 + i * 17, screenHeight, 36);
        }

        // While bombs are below 3, the next bomb slot shows a recharge bar 1 px wide per 30
        // counts. It reaches 15 px just as updateTimers grants the bomb.
        if(bombs < 3) {
            graphics.setColor(255, 255, 255);
            graphics.drawRect(screenWidth / 2 + bombs * 17, screenHeight - 7, 17, 6);

            graphics.setColor(200, 200, 0);
            graphics.fillRect(screenWidth / 2 + bombs * 17 + 1, screenHeight - 6, bombRecharge / 30, 5);
        }

        graphics.setColor(255, 255, 255);
        graphics.drawString(score + "", 2, 0, 20);
        graphics.drawString("第 " + stage + " 关", screenWidth, 0, 24);
    }

    /**
     * Seven 41 px frames of the player blast, each shown for 3 values of frame, repeating every
     * 21. It serves the ship's death and the boss's small blasts.
     */
    public final void drawBombEffect(Graphics graphics, int frame, int x, int y){
        graphics.setClip(x - 20, y - 15, 41, 30);

        if(frame % 21 < 3)
            graphics.drawImage(bombPlayerImage, x - 20, y - 15, 20);
        else if(frame % 21 < 6)
            graphics.drawImage(bombPlayerImage, x - 20 - 41, y - 15, 20);
        else if(frame % 21 < 9)
            graphics.drawImage(bombPlayerImage, x - 20 - 82, y - 15, 20);
        else if(frame % 21 < 12)
            graphics.drawImage(bombPlayerImage, x - 20 - 123, y - 15, 20);
        else if(frame % 21 < 15)
            graphics.drawImage(bombPlayerImage, x - 20 - 164, y - 15, 20);
        else if(frame % 21 < 18)
            graphics.drawImage(bombPlayerImage, x - 20 - 205, y - 15, 20);
        else if(frame % 21 < 21)
            graphics.drawImage(bombPlayerImage, x - 20 - 246, y - 15, 20);

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Six 30 px frames, 3 values each. Enemy death timers run 0 to 17, exactly one pass through
     * the sheet.
     */
    private void drawEnemyBombEffect(Graphics graphics, int frame, int x, int y) {
        graphics.setClip(x - 15, y - 19, 30, 38);
        if(frame % 18 < 3) {
            graphics.drawImage(enemyBombImage, x - 15, y - 19, 20);
        } else if(frame % 18 < 6) {
            graphics.drawImage(enemyBombImage, x - 15 - 30, y - 19, 20);
        } else if(frame % 18 < 9) {
            graphics.drawImage(enemyBombImage, x - 15 - 60, y - 19, 20);
        } else if(frame % 18 < 12) {
            graphics.drawImage(enemyBombImage, x - 15 - 90, y - 19, 20);
        } else if(frame % 18 < 15) {
            graphics.drawImage(enemyBombImage, x - 15 - 120, y - 19, 20);
        } else if(frame % 18 < 18) {
            graphics.drawImage(enemyBombImage, x - 15 - 150, y - 19, 20);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Six 35 px frames, 3 values each. With explodeTimer 0 to 19 the cycle wraps once, so values
     * 18 and 19 show the first frame again.
     */
    public final void drawBossBombEffect(Graphics graphics, int frame, int x, int y) {
        graphics.setClip(x - 17, y - 27, 35, 54);
        if(frame % 18 < 3) {
            graphics.drawImage(bossBombImage, x - 17, y - 27, 20);
        } else if(frame % 18 < 6) {
            graphics.drawImage(bossBombImage, x - 17 - 35, y - 27, 20);
        } else if(frame % 18 < 9) {
            graphics.drawImage(bossBombImage, x - 17 - 70, y - 27, 20);
        } else if(frame % 18 < 12) {
            graphics.drawImage(bossBombImage, x - 17 - 105, y - 27, 20);
        } else if(frame % 18 < 15) {
            graphics.drawImage(bossBombImage, x - 17 - 140, y - 27, 20);
        } else if(frame % 18 < 18) {
            graphics.drawImage(bossBombImage, x - 17 - 175, y - 27, 20);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Pickup type 0 raises weaponLevel. Types 1, 2 and 3 select weapon 0, 1 and 2, or raise the
     * level when that weapon is already held; a switch keeps the current level. At level 4 a
     * further upgrade adds 1000 to score instead.
     */
    private void upgradeWeapon(int type) {
        switch(type) {
            case 0:

                if(weaponLevel >= 4) {
                    score += 1000;
                } else {
                    ++weaponLevel;
                }

                break;
            case 1:

                if(weaponType == 0) {
                    if(weaponLevel >= 4) {
                        score += 1000;
                    } else {
                        ++weaponLevel;
                    }

                } else {
                    weaponType = 0;
                }

                break;
            case 2:

                if(weaponType == 1) {
                    if(weaponLevel >= 4) {
                        score += 1000;
                    } else {
                        ++weaponLevel;
                    }

                } else {
                    weaponType = 1;
                }

                break;
            case 3:

                if(weaponType == 2) {
                    if(weaponLevel >= 4) {
                        score += 1000;
                    } else {
                        ++weaponLevel;
                    }

                } else {
                    weaponType = 2;
                    break;
                }
            }
    }

    /**
     * Fills the screen with a colour tied to the current weapon, then restores white for the
     * drawing that follows.
     */
    private void drawWeaponTint(Graphics graphics) {
        switch(weaponType) {
            case 0:
                graphics.setColor(242, 76, 78);
                break;
            case 1:
                graphics.setColor(255, 204, 1);
                break;
            case 2:
                graphics.setColor(76, 182, 255);
                break;
        }

        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(255, 255, 255);
    }

    /**
     * Needs a bomb and a living ship. It gives 30 ticks of invincibility, starts the tint flash
     * and then launches the weapon's bomb shots: eight zigzagging kind-3 rings, six kind-4 beams
     * in six directions, or three kind-5 flames rising from the bottom centre. Launches share the
     * 30 player-shot slots, so fewer appear when many shots are in flight.
     */
    private void useBomb() {
        if(bombs > 0 && alive) {

            invincibleTimer = 30;
            flashTimer = 1;
            --bombs;

            // Every enemy shot is removed, not just those near the ship.
            for(int i = 0; i < enemyBulletActive.length; ++i) {
                enemyBulletActive[i] = false;
            }

            switch(weaponType) {

                case 0:
                    spawnBulletAt(3, 0, -70, playerX, playerY - 30);
                    spawnBulletAt(3, 0, -70, playerX - 21, playerY - 15);
                    spawnBulletAt(3, 0, -70, playerX + 21, playerY - 15);
                    spawnBulletAt(3, 0, -70, playerX, playerY + 20);
                    spawnBulletAt(3, -80, -70, playerX, playerY - 20);
                    spawnBulletAt(3, 80, -70, playerX, playerY - 5);
                    spawnBulletAt(3, -80, -70, playerX, playerY + 10);
                    spawnBulletAt(3, 80, -70, playerX, playerY + 25);
                    break;

                case 1:
                    spawnBulletAt(4, 0, -60, playerX, playerY - 30);
                    spawnBulletAt(4, -100, -60, playerX, playerY);
                    spawnBulletAt(4, 100, -60, playerX, playerY);
                    spawnBulletAt(4, 0, 60, playerX, playerY);
                    spawnBulletAt(4, -100, 60, playerX, playerY);
                    spawnBulletAt(4, 100, 60, playerX, playerY);
                    break;

                case 2:
                    spawnBulletAt(5, 0, -100, screenWidth / 2, screenHeight);
                    spawnBulletAt(5, 0, -100, screenWidth / 2, screenHeight - 80);
                    spawnBulletAt(5, 0, -100, screenWidth / 2, screenHeight - 160);
                    break;
            }
        }
    }

    /**
     * Ignored while invincible. Otherwise it costs a life, starts the death sequence and drops
     * weaponLevel to 1 while keeping weaponType.
     */
    private void onPlayerHit() {
        if(invincibleTimer <= 0) {
            --lives;
            alive = false;
            weaponLevel = 1;
        }
    }

    /**
     * Plays the 21-frame blast while deathTimer is below 21; the ship stays gone until respawn at
     * 40.
     */
    private void drawDeathAnimation(Graphics graphics) {
        if(deathTimer < 21) {
            drawBombEffect(graphics, deathTimer, playerX, playerY);
        }
    }

    /**
     * Spawns a player shot at the ship centre in the first free of the 30 slots; when all are in
     * use the shot is dropped. Nothing spawns while the ship is dead. The position is stored times
     * 10, so a velocity of -110 moves 11 px per tick.
     */
    private void spawnBullet(int type, int vx, int vy) {
        if(!alive) {
            return;
        }

        int slot = 0;
		
        while(slot < bulletBuffer.length) {
            if(!bulletActive[slot]) {
                break;
            }
            ++slot;
        }

        if(slot >= bulletBuffer.length) {
            return;
        }

        bulletActive[slot] = true;
        bulletKind[slot] = type;
        bulletX[slot] = playerX * 10;
        bulletY[slot] = playerY * 10;
        bulletVx[slot] = vx;
        bulletVy[slot] = vy;
    }

    /**
     * Same slot rules as spawnBullet, but at a given pixel position, which bombs use to place
     * shots away from the ship.
     */
    private void spawnBulletAt(int type, int vx, int vy, int x, int y) {
        if(!alive) {
            return;
        }

        int slot = 0;
	
        while(slot < bulletBuffer.length) {
            if(!bulletActive[slot]) {
                break;
            }
            ++slot;
        }

        if(slot >= bulletBuffer.length) {
            return;
        }

        bulletActive[slot] = true;
        bulletKind[slot] = type;
        bulletX[slot] = x * 10;
        bulletY[slot] = y * 10;
        bulletVx[slot] = vx;
        bulletVy[slot] = vy;
    }

    /**
     * Fires one volley of the current weapon and sets the reload. Weapon 0 fires one to three
     * straight shots at 8 px per tick, and level 4 fires at 9 px with reload 4 (every 5 ticks).
     * Weapon 1 fires two to five spread shots from the ship centre with reload 5. Weapon 2 only
     * resets the laser length, which checkBulletCollisions then shortens.
     */
    private void firePlayerWeapon() {
        switch(weaponType) {
            case 0:
                switch(weaponLevel) {
                    case 1:
                        spawnBulletAt(0, 0, -80, playerX, playerY - 6);
                        attackTimer = 5;
                        break;
                    case 2:
                        spawnBulletAt(0, 0, -80, playerX - 4, playerY - 6);
                        spawnBulletAt(0, 0, -80, playerX + 4, playerY - 6);
                        attackTimer = 5;
                        break;
                    case 3:
                        spawnBulletAt(0, 0, -80, playerX, playerY - 6);
                        spawnBulletAt(0, 0, -80, playerX - 8, playerY - 6);
                        spawnBulletAt(0, 0, -80, playerX + 8, playerY - 6);
                        attackTimer = 5;
                        break;
                    case 4:
                        spawnBulletAt(0, 0, -90, playerX, playerY - 6);
                        spawnBulletAt(0, 0, -90, playerX - 8, playerY - 4);
                        spawnBulletAt(0, 0, -90, playerX + 8, playerY - 4);
                        attackTimer = 4;
                        break;
                }
                break;

            case 1:
                switch(weaponLevel) {
                    case 1:
                        spawnBullet(1, -10, -110);
                        spawnBullet(1, 10, -110);
                        break;
                    case 2:
                        spawnBullet(1, 0, -120);
                        spawnBullet(1, -20, -110);
                        spawnBullet(1, 20, -110);
                        break;
                    case 3:
                        spawnBullet(1, -10, -110);
                        spawnBullet(1, 10, -110);
                        spawnBullet(1, -30, -100);
                        spawnBullet(1, 30, -100);
                        break;
                    case 4:
                        spawnBullet(1, 0, -120);
                        spawnBullet(1, -20, -110);
                        spawnBullet(1, 20, -110);
                        spawnBullet(1, -40, -100);
                        spawnBullet(1, 40, -100);
                        break;
                }
                attackTimer = 5;
                break;

            case 2:
                // The laser reaches past the top of the screen unless something blocks it.
                laserReach = playerY + 40;
                // With reload 1, the laser length is reset every second tick.
                attackTimer = 1;
                break;
        }
    }

    /**
     * Moves every slot, active or not. The draw and hit code skip inactive slots, and a reused
     * slot gets fresh values from the spawn call.
     */
    private void updateBullets() {
        for (int i = 0; i < bulletBuffer.length; i++) {
            if(bulletKind[i] == 3){
               wobbleBullet(i);
            }
            bulletX[i] += bulletVx[i];
            bulletY[i] += bulletVy[i];
        }
    }

    /**
     * Reverses the horizontal velocity of a kind-3 ring whenever flashTimer is a multiple of 8, so
     * diagonal rings zigzag as they rise.
     */
    private void wobbleBullet(int slot) {
        if(flashTimer % 8 == 0) {
            bulletVx[slot] = -bulletVx[slot];
        }
    }

    /**
     * Applies damage for the laser and for every active player shot. drawBullets calls it, so it
     * runs once per paint in play. An enemy at or below zero hp is destroyed by the next hit, not
     * by the hit that took it there. For example, a type 3 enemy with 20 hp takes 6-damage shots
     * to 14, 8, 2 and -4, and the fifth shot destroys it.
     */
    private void checkBulletCollisions() {
        int count;
        int idx;

        // The laser hits enemies at or above the ship whose horizontal distance is within half
        // their width plus 4 px and which are not far above the top edge. Each such enemy costs
        // weaponLevel hp per paint and is destroyed only once hp is below zero.
        if(weaponType == 2 && alive) {
            for(idx = 0; idx < enemyActive.length; idx++) {
                if(enemyActive[idx] && enemyType[idx] != 0 && enemyY[idx] <= playerY && enemyY[idx] >= -(enemyWidth[idx] >> 1) - 4 && Math.abs(playerX - enemyX[idx]) <= (enemyWidth[idx] >> 1) + 4) {

                    // Math.min keeps the nearest target. An enemy 95 px above the ship makes
                    // laserReach 95, and drawBullets then draws 8 segments with the hit spark 85
                    // px up.
                    laserReach = Math.min(laserReach, playerY - enemyY[idx]);

                    if(enemyHp[idx] < 0) {
                        destroyEnemy(idx);
                    } else {
                        enemyHp[idx] -= weaponLevel;
                    }
                }
            }

            // The boss blocks the beam and takes weaponLevel damage per paint when its centre is
            // above the ship and within hitWidth horizontally.
            if(boss != null && boss.active && Math.abs(playerX - boss.posX) <= hitWidth[stage] && boss.posY <= playerY) {

                laserReach = Math.min(laserReach, playerY - boss.posY);
                boss.takeDamage(weaponLevel);

                if(boss.entered) {
                    boss.hitThisFrame = true;
                }
            }
        }

        // Shot kinds differ in damage and in whether a hit uses up the shot; kind 2 is never
        // spawned here and falls to the default.
        for(idx = 0; idx < bulletBuffer.length; idx++) {
            if(bulletActive[idx]) switch(bulletKind[idx]) {
                    case 0:

                    case 1:

                        // Shots leave once more than 10 px above the top or past a side edge, but
                        // the hit tests below still run for them in this pass.
                        if(bulletY[idx] / 10 < -10 || bulletX[idx] / 10 < 0 || bulletX[idx] / 10 > screenWidth) {
                            bulletActive[idx] = false;
                        }

                        // The shot is deactivated on its first hit, but the loop continues, so in
                        // the same pass it can still damage other overlapping enemies and the
                        // boss.
                        for(count = 0; count < enemyActive.length; count++) {
                            if(enemyActive[count] && enemyType[count] != 0 && Math.abs(bulletX[idx] / 10 - enemyX[count]) <= enemyWidth[count] >> 1 && Math.abs(bulletY[idx] / 10 - enemyY[count]) <= enemyHeight[count] >> 1) {

                                bulletActive[idx] = false;

                                if(enemyHp[count] <= 0) {
                                    destroyEnemy(count);
                                } else {
                                    enemyHp[count] -= 6;
                                }

                            }
                        }

                        if(boss != null && boss.active && Math.abs(bulletX[idx] / 10 - boss.posX) <= hitWidth[stage] && Math.abs(bulletY[idx] / 10 - boss.posY) <= hitHeight[stage]) {

                            bulletActive[idx] = false;
                            boss.takeDamage(6);

                            if(boss.entered) {
                                boss.hitThisFrame = true;
                            }
                        }
                        break;

                    // Bomb rings get a 10 px side margin and deal 30 to enemies and 60 to the
                    // boss; like normal shots, they are spent on a hit.
                    case 3:

                        if(bulletY[idx] / 10 < -10 || bulletX[idx] / 10 < -10 || bulletX[idx] / 10 > screenWidth + 10) {
                            bulletActive[idx] = false;
                        }

                        for(count = 0; count < enemyActive.length; count++) {
                            if(enemyActive[count] && enemyType[count] != 0 && Math.abs(bulletX[idx] / 10 - enemyX[count]) <= enemyWidth[count] >> 1 && Math.abs(bulletY[idx] / 10 - enemyY[count]) <= enemyHeight[count] >> 1) {

                                bulletActive[idx] = false;

                                if(enemyHp[count] <= 0) {
                                    destroyEnemy(count);
                                } else {
                                    enemyHp[count] -= 30;
                                }

                            }
                        }

                        if(boss != null && boss.active && Math.abs(bulletX[idx] / 10 - boss.posX) <= hitWidth[stage] && Math.abs(bulletY[idx] / 10 - boss.posY) <= hitHeight[stage]) {

                            bulletActive[idx] = false;
                            boss.takeDamage(60);

                            if(boss.entered) {
                                boss.hitThisFrame = true;
                            }
                        }
                        break;
                    // Beams are never deactivated by a hit. They pass through and damage every
                    // target they overlap on each paint: 15 to enemies and 60 to the boss.
                    case 4:
                        if(bulletY[idx] / 10 < -10 || bulletX[idx] / 10 < 0 || bulletX[idx] / 10 > screenWidth) {
                            bulletActive[idx] = false;
                        }

                        for(count = 0; count < enemyActive.length; count++) {
                            if(enemyActive[count] && enemyType[count] != 0 && Math.abs(bulletX[idx] / 10 - enemyX[count]) <= enemyWidth[count] >> 1 && Math.abs(bulletY[idx] / 10 - enemyY[count]) <= enemyHeight[count] >> 1) {


                                if(enemyHp[count] <= 0) {
                                    destroyEnemy(count);
                                } else {
                                    enemyHp[count] -= 15;
                                }

                            }
                        }

                        if(boss != null && boss.active && Math.abs(bulletX[idx] / 10 - boss.posX) <= hitWidth[stage] && Math.abs(bulletY[idx] / 10 - boss.posY) <= hitHeight[stage]) {


                            boss.takeDamage(60);

                            if(boss.entered) {
                                boss.hitThisFrame = true;
                            }
                        }
                        break;
                    // Flames end only by leaving the screen. Every paint they are on screen costs
                    // every active enemy 30 hp, wherever it is.
                    case 5:

                        if(bulletY[idx] / 10 < -10 || bulletX[idx] / 10 < 0 || bulletX[idx] / 10 > screenWidth) {
                            bulletActive[idx] = false;
                        }

                        // The flame hits every enemy on screen.
                        for(count = 0; count < enemyActive.length; count++) {
                            if(enemyActive[count] && enemyType[count] != 0) {

                                if(enemyHp[count] <= 0) {
                                    destroyEnemy(count);
                                } else {
                                    enemyHp[count] -= 30;
                                }

                            }
                        }

                        // The flame reaches the boss only while the flame's height is within
                        // hitWidth + 50 of the boss centre. It then deals 3 damage on ticks
                        // divisible by 5 and shows the hit frame on even ticks.
                        if(boss == null || !boss.active || Math.abs(bulletY[idx] / 10 - boss.posY) > hitWidth[stage] + 50)
                            continue;


                        if(tick % 5 == 0) {
                            boss.takeDamage(3);
                        }

                        if(tick % 2 == 0 && boss.entered) {
                            boss.hitThisFrame = true;
                        }

                        break;

                    default:
                        break;
            }
        }


    }

    /**
     * Applies shot hits first, so the laser length and shot states are final before anything is
     * drawn.
     */
    private void drawBullets(Graphics graphics) {
        checkBulletCollisions();

        if(weaponType == 2 && alive) {
            // The beam is drawn upward from the ship in 10 px segments, laserReach / 10 - 1 of
            // them. With laserReach 300 that is 29 segments, the last 290 px above the ship. Every
            // other pair of ticks the image shifts by the clip width to show the second frame.
            for(int i = 0; i < laserReach / 10 - 1; i++) {
                if(tick % 4 < 2) {
                    switch(weaponLevel) {
                        case 1:
                            graphics.setClip(playerX - 1, -10, 3, playerY + 5);
                            graphics.drawImage(laserImages[0], playerX - 1, playerY - 10 * (i + 1), 20);
                            break;
                        case 2:
                            graphics.setClip(playerX - 2, -10, 5, playerY + 5);
                            graphics.drawImage(laserImages[1], playerX - 2, playerY - 10 * (i + 1), 20);
                            break;
                        case 3:
                            graphics.setClip(playerX - 4, -10, 8, playerY + 5);
                            graphics.drawImage(laserImages[2], playerX - 4, playerY - 10 * (i + 1), 20);
                            break;
                        case 4:
                            graphics.setClip(playerX - 6, -10, 12, playerY + 5);
                            graphics.drawImage(laserImages[3], playerX - 6, playerY - 10 * (i + 1), 20);
                            break;
                    }

                } else {
                    switch(weaponLevel) {
                        case 1:
                            graphics.setClip(playerX - 1, -10, 3, playerY + 5);
                            graphics.drawImage(laserImages[0], playerX - 1 - 3, playerY - 10 * (i + 1), 20);
                            break;
                        case 2:
                            graphics.setClip(playerX - 2, -10, 5, playerY + 5);
                            graphics.drawImage(laserImages[1], playerX - 2 - 5, playerY - 10 * (i + 1), 20);
                            break;
                        case 3:
                            graphics.setClip(playerX - 4, -10, 8, playerY + 5);
                            graphics.drawImage(laserImages[2], playerX - 4 - 8, playerY - 10 * (i + 1), 20);
                            break;
                        case 4:
                            graphics.setClip(playerX - 6, -10, 12, playerY + 5);
                            graphics.drawImage(laserImages[3], playerX - 6 - 12, playerY - 10 * (i + 1), 20);
                            break;
                    }
                }
            }

            graphics.setClip(0, 0, screenWidth, screenHeight);

            // Spark at the beam's end, drawn on the same ticks as the first beam frame.
            if(tick % 4 < 2) {
                graphics.drawImage(laserHitImage, playerX, playerY - 10 * (laserReach / 10 - 1) - 5, 3);
            }
        }

        for(int i = 0; i < bulletBuffer.length; i++) {
            if(bulletActive[i]) switch(bulletKind[i]) {
                    case 0:
                        graphics.setClip(bulletX[i] / 10 - 6, bulletY[i] / 10 - 5, 12, 11);
                        graphics.drawImage(playerShotImage, bulletX[i] / 10 - 6, bulletY[i] / 10 - 5, 20);
                        break;
                    case 1:
                        graphics.setClip(bulletX[i] / 10 - 6, bulletY[i] / 10 - 5, 12, 11);
                        graphics.drawImage(playerShotImage, bulletX[i] / 10 - 18, bulletY[i] / 10 - 5, 20);
                        break;
                    case 3:
                        graphics.setClip(bulletX[i] / 10 - 18, bulletY[i] / 10 - 18, 37, 37);

                        // Bomb rings always rise (vy -70), so Math.abs(vx) > vy holds for any
                        // non-zero vx. Only the sign of vx chooses between the left-moving and
                        // right-moving frames, and vx of 0 gets the third frame.
                        if(Math.abs(bulletVx[i]) > bulletVy[i] && bulletVx[i] < 0) {
                            graphics.drawImage(shockRingImage, bulletX[i] / 10 - 18, bulletY[i] / 10 - 18, 20);
                        }
                        if(Math.abs(bulletVx[i]) > bulletVy[i] && bulletVx[i] > 0) {
                            graphics.drawImage(shockRingImage, bulletX[i] / 10 - 37 - 18, bulletY[i] / 10 - 18, 20);
                        }
                        if(bulletVx[i] == 0) {
                            graphics.drawImage(shockRingImage, bulletX[i] / 10 - 74 - 18, bulletY[i] / 10 - 18, 20);
                        }

                        break;
                    case 4:
					
					// Beam frames are chosen by direction: straight up alternates two frames, the
					// diagonals share one frame row, and straight down uses a lower part of the
					// strip.
					if(bulletVx[i] == 0 && bulletVy[i] < 0){//直线
						if(tick % 4 < 2){
                              graphics.setClip(bulletX[i] / 10 - 24, bulletY[i] / 10 - 37, 48, 74);
                              graphics.drawImage(beamImage, bulletX[i] / 10 - 24, bulletY[i] / 10 - 37, 20);
					   }else{
                              graphics.setClip(bulletX[i] / 10 - 24, bulletY[i] / 10 - 37, 38, 74);
                              graphics.drawImage(beamImage, bulletX[i] / 10 - 24 - 103, bulletY[i] / 10 - 37, 20);
						}
					}
					
					if(bulletVx[i] < 0 && bulletVy[i] < 0){
								graphics.setClip(bulletX[i] / 10 - 14, bulletY[i] / 10 - 10, 28, 21);
                              graphics.drawImage(beamImage, bulletX[i] / 10 - 48 - 14, bulletY[i] / 10 - 10, 20);
					}
					
					if(bulletVx[i] > 0 && bulletVy[i] < 0){
								graphics.setClip(bulletX[i] / 10 - 14, bulletY[i] / 10 - 10, 28, 21);
                              graphics.drawImage(beamImage, bulletX[i] / 10 - 48 - 28 - 14, bulletY[i] / 10 - 10, 20);
					}
					
					if(bulletVx[i] == 0 && bulletVy[i] > 0){//直线     
						graphics.setClip(bulletX[i] / 10 - 5, bulletY[i] / 10 - 15, 10, 30);
                         graphics.drawImage(beamImage, bulletX[i] / 10 - 48 - 5, bulletY[i] / 10 - 74 + 15, 20);
					}
					
					if(bulletVx[i] < 0 && bulletVy[i] > 0){
								graphics.setClip(bulletX[i] / 10 - 14, bulletY[i] / 10 - 10, 28, 21);
                              graphics.drawImage(beamImage, bulletX[i] / 10 - 48 - 14, bulletY[i] / 10 - 10 - 21, 20);
					}
					
					if(bulletVx[i] > 0 && bulletVy[i] > 0){
								graphics.setClip(bulletX[i] / 10 - 14, bulletY[i] / 10 - 10, 28, 21);
                              graphics.drawImage(beamImage, bulletX[i] / 10 - 48 - 28 - 14, bulletY[i] / 10 - 10 - 21, 20);
					}
                        break;
                    case 5:
                        graphics.setClip(0, 0, screenWidth, screenHeight);
	
                        // The flame is drawn centred half a screen to the right or left of the
                        // shot, switching every 2 ticks, so a centred flame fills the screen width
                        // in turn.
                        if(tick % 4 < 2) {
                            graphics.drawImage(flameImage, bulletX[i] / 10 + screenWidth / 2, bulletY[i] / 10, 3);
                        }else{           
                            graphics.drawImage(flameImage, bulletX[i] / 10 - screenWidth / 2, bulletY[i] / 10, 3);
                        }
                        break;
                }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Adds points and raises the session best when it is exceeded.
     */
    private void addScore(int points) {
        this.score += points;

        if(score > highScore) {
            highScore = score;
        }
    }

    // Each stage plays one wave id per 30 ticks; 0 leaves a gap, 16 drops weapon items.
    private void spawnFromPattern() {
        // The first call of a stage only loads the list; each later call spawns the current entry
        // and then advances. The last entry, a 0, is replayed on every later call and sets
        // bossAllowed while no boss is present or dying. With 81 entries, the boss is allowed on
        // the 82nd call, about 82 × 30 ticks into the stage.
        if(!patternLoaded) {
            switch(stage) {
                case 1:
                    spawnPattern = new int[] {
                        16, 0, 2, 0, 3, 0, 0, 0, 5, 0,
                        2, 0, 0, 0, 2, 0, 0, 13, 0, 0,
                        0, 2, 0, 0, 14, 0, 0, 0, 0, 2,
                        5, 0, 0, 15, 0, 0, 2, 0, 0, 6,
                        0, 0, 2, 0, 3, 0, 0, 0, 2, 0,
                        5, 0, 0, 0, 2, 0, 0, 13, 0, 0,
                        0, 2, 0, 0, 14, 0, 0, 0, 0, 2,
                        5, 0, 0, 15, 0, 0, 6, 0, 0, 0,
                        0
                    };
                    patternLoaded = true;
                    break;
                case 2:
                    spawnPattern = new int[] {
                        16, 0, 2, 0, 4, 0, 0, 2, 0, 0,
                        5, 0, 0, 0, 2, 0, 0, 6, 0, 0,
                        4, 0, 0, 2, 0, 0, 6, 0, 0, 2,
                        5, 0, 0, 4, 0, 0, 2, 0, 0, 6,
                        16, 0, 2, 0, 4, 0, 0, 2, 0, 0,
                        5, 0, 0, 0, 2, 0, 0, 6, 0, 0,
                        4, 0, 0, 2, 0, 0, 6, 0, 0, 2,
                        5, 0, 0, 4, 0, 0, 2, 0, 0, 6,
                        0
                    };
                    patternLoaded = true;
                    break;
                case 3:
                    spawnPattern = new int[] {
                        16, 0, 2, 0, 4, 0, 0, 2, 0, 0,
                        5, 0, 0, 0, 2, 0, 0, 4, 0, 0,
                        4, 0, 0, 2, 0, 0, 8, 0, 0, 2,
                        5, 0, 0, 4, 0, 0, 2, 0, 0, 6,
                        0, 0, 2, 0, 4, 0, 0, 2, 0, 0,
                        5, 0, 0, 0, 2, 0, 0, 4, 0, 0,
                        7, 0, 0, 2, 0, 0, 8, 0, 0, 2,
                        5, 0, 0, 4, 0, 0, 9, 9, 9, 0,
                        0
                    };
                    patternLoaded = true;
                    break;
                case 4:
                    spawnPattern = new int[] {
                        16, 0, 11, 0, 4, 0, 0, 11, 0, 0,
                        5, 0, 0, 0, 11, 0, 0, 4, 0, 0,
                        5, 0, 0, 11, 0, 0, 2, 0, 0, 4,
                        0, 0, 0, 10, 0, 0, 2, 0, 0, 6,
                        10, 0, 5, 0, 0, 0, 11, 0, 0, 0,
                        5, 0, 0, 0, 11, 0, 0, 2, 0, 0,
                        4, 0, 0, 10, 0, 0, 0, 0, 10, 0,
                        11, 0, 0, 4, 0, 0, 6, 6, 6, 0,
                        0
                    };
                    patternLoaded = true;
                    break;
                default:
                    spawnPattern = null;
                    break;
            }
        } else {


            // Spawns before advancing, so entry 0 (wave 16, the pickup carriers) appears on the
            // second call.
            spawnWavePattern(spawnPattern[patternIndex]);

            if(patternIndex >= spawnPattern.length - 1) {
                if(boss == null && !bossDying) {
                    bossAllowed = true;
                }
            } else {
                ++patternIndex;
            }
        }
    }

    /**
     * Hands the pending boss over once per stage. bossAssigned stops later calls from replacing
     * the boss with the now-null pending reference.
     */
    private void promoteBoss() {
        if(!bossAssigned) {
            boss = pendingBoss;
            pendingBoss = null;

        }

        bossAssigned = true;
    }

    /**
     * Draws living enemies by type, choosing a frame from a horizontal strip by shifting the image
     * under a clip box. A dead slot with a running death timer draws the explosion instead and
     * advances that timer once per paint.
     */
    private void drawEnemies(Graphics graphics) {
        for(int i = 0; i < enemyType.length; i++) {
            if(enemyActive[i]) switch(enemyType[i]) {
                    case 1:
                        graphics.setClip(enemyX[i] - 11, enemyY[i] - 10, 22, 21);

                        // Type 1 has one frame for each of its movement phases 3 to 9, in order,
                        // at 22 px steps.
                        switch(enemyPhase[i]) {
                            case 3:
                                graphics.drawImage(enemySprites[0], enemyX[i] - 11, enemyY[i] - 10, 20);
                                break;
                            case 4:
                                graphics.drawImage(enemySprites[0], enemyX[i] - 11 - 22, enemyY[i] - 10, 20);
                                break;
                            case 5:
                                graphics.drawImage(enemySprites[0], enemyX[i] - 11 - 44, enemyY[i] - 10, 20);
                                break;
                            case 6:
                                graphics.drawImage(enemySprites[0], enemyX[i] - 11 - 66, enemyY[i] - 10, 20);
                                break;
                            case 7:
                                graphics.drawImage(enemySprites[0], enemyX[i] - 11 - 88, enemyY[i] - 10, 20);
                                break;
                            case 8:
                                graphics.drawImage(enemySprites[0], enemyX[i] - 11 - 110, enemyY[i] - 10, 20);
                                break;
                            case 9:
                                graphics.drawImage(enemySprites[0], enemyX[i] - 11 - 132, enemyY[i] - 10, 20);
                                break;
                        }
                        break;
                    case 2:
                        graphics.setClip(enemyX[i] - 12, enemyY[i] - 8, 25, 17);

                        // Types 2, 6 and 9 map phase 2 to frame 0, 1 to frame 1, 4 to 2, 7 to 3
                        // and 8 to 4, following their descend, slow, stop and climb sequence.
                        switch(enemyPhase[i]) {
                            case 1:
                                graphics.drawImage(enemySprites[1], enemyX[i] - 12 - 25, enemyY[i] - 8, 20);
                                break;
                            case 2:
                                graphics.drawImage(enemySprites[1], enemyX[i] - 12, enemyY[i] - 8, 20);
                                break;
                            case 4:
                                graphics.drawImage(enemySprites[1], enemyX[i] - 12 - 50, enemyY[i] - 8, 20);
                                break;
                            case 7:
                                graphics.drawImage(enemySprites[1], enemyX[i] - 12 - 75, enemyY[i] - 8, 20);
                                break;
                            case 8:
                                graphics.drawImage(enemySprites[1], enemyX[i] - 12 - 100, enemyY[i] - 8, 20);
                                break;
                        }
                        break;
                    case 3:
                        graphics.setClip(enemyX[i] - 11, enemyY[i] - 8, 22, 17);

                        // Types 3 and 7 face the player. A mostly horizontal offset (|dx| > 2|dy|)
                        // picks a side frame, a diagonal offset a three-quarter frame, and a
                        // mostly vertical offset the centre frame.
                        if(Math.abs(enemyX[i] - playerX) > Math.abs(enemyY[i] - playerY) * 2) {

                            if(enemyX[i] > playerX) {
                                graphics.drawImage(enemySprites[2], enemyX[i] - 11, enemyY[i] - 8, 20);
                            } else if(enemyX[i] < playerX) {
                                graphics.drawImage(enemySprites[2], enemyX[i] - 11 - 88, enemyY[i] - 8, 20);
                            }

                        } else if(Math.abs(enemyX[i] - playerX) * 2 > Math.abs(enemyY[i] - playerY) && Math.abs(enemyX[i] - playerX) < Math.abs(enemyY[i] - playerY) * 2) {

                            if(enemyX[i] > playerX) {
                                graphics.drawImage(enemySprites[2], enemyX[i] - 11 - 22, enemyY[i] - 8, 20);
                            } else if(enemyX[i] < playerX) {
                                graphics.drawImage(enemySprites[2], enemyX[i] - 11 - 66, enemyY[i] - 8, 20);
                            }


                        } else if(Math.abs(enemyX[i] - playerX) * 2 < Math.abs(enemyY[i] - playerY)) {
                            graphics.drawImage(enemySprites[2], enemyX[i] - 11 - 44, enemyY[i] - 8, 20);
                        }

                        break;
                    case 4:
                        graphics.setClip(enemyX[i] - 23, enemyY[i] - 16, 46, 33);

                        // Type 4 uses frame 0 for phase 3 (turning toward the left), frame 2 for
                        // phase 4 (toward the right) and the middle frame otherwise, including
                        // when lined up with the player.
                        switch(enemyPhase[i]) {
                            case 3:
                                graphics.drawImage(enemySprites[3], enemyX[i] - 23, enemyY[i] - 16, 20);
                                break;
                            case 4:
                                graphics.drawImage(enemySprites[3], enemyX[i] - 23 - 92, enemyY[i] - 16, 20);
                                break;
                            default:
                                graphics.drawImage(enemySprites[3], enemyX[i] - 23 - 46, enemyY[i] - 16, 20);
                                break;
                        }
                        break;
                    case 5:
                        graphics.setClip(enemyX[i] - 14, enemyY[i] - 17, 29, 35);
                        graphics.drawImage(enemySprites[4], enemyX[i] - 14, enemyY[i] - 17, 20);

                        // Type 5 draws its body and then two side parts 12 px left and right,
                        // whose frame alternates every 3 ticks.
                        switch(tick % 6) {

                            case 3:
                            case 4:
                            case 5:
                                graphics.setClip(enemyX[i] - 12 - 14, enemyY[i] - 17, 29, 35);
                                graphics.drawImage(enemySprites[4], enemyX[i] - 12 - 14 - 29 * 2, enemyY[i] - 17, 20);
                                graphics.setClip(enemyX[i] + 12 - 14, enemyY[i] - 17, 29, 35);
                                graphics.drawImage(enemySprites[4], enemyX[i] + 12 - 14 - 29 * 2, enemyY[i] - 17, 20);

                                break;
                            case 0:
                            case 1:
                            case 2:
                                graphics.setClip(enemyX[i] - 12 - 14, enemyY[i] - 17, 29, 35);
                                graphics.drawImage(enemySprites[4], enemyX[i] - 12 - 14 - 29, enemyY[i] - 17, 20);
                                graphics.setClip(enemyX[i] + 12 - 14, enemyY[i] - 17, 29, 35);
                                graphics.drawImage(enemySprites[4], enemyX[i] + 12 - 14 - 29, enemyY[i] - 17, 20);

                                break;

                        }
                        break;
                    case 6:
                        graphics.setClip(enemyX[i] - 12, enemyY[i] - 8, 25, 17);

                        switch(enemyPhase[i]) {
                            case 1:
                                graphics.drawImage(enemySprites[5], enemyX[i] - 12 - 25, enemyY[i] - 8, 20);
                                break;
                            case 2:
                                graphics.drawImage(enemySprites[5], enemyX[i] - 12, enemyY[i] - 8, 20);
                                break;
                            case 4:
                                graphics.drawImage(enemySprites[5], enemyX[i] - 12 - 50, enemyY[i] - 8, 20);
                                break;
                            case 7:
                                graphics.drawImage(enemySprites[5], enemyX[i] - 12 - 75, enemyY[i] - 8, 20);
                                break;
                            case 8:
                                graphics.drawImage(enemySprites[5], enemyX[i] - 12 - 100, enemyY[i] - 8, 20);
                                break;
                        }
                        break;
                    case 7:
                        graphics.setClip(enemyX[i] - 12, enemyY[i] - 12, 24, 25);
                        if(Math.abs(enemyX[i] - playerX) > Math.abs(enemyY[i] - playerY) * 2) {
                            if(enemyX[i] > playerX) {
                                graphics.drawImage(enemySprites[6], enemyX[i] - 12, enemyY[i] - 12, 20);
                            } else if(enemyX[i] < playerX) {
                                graphics.drawImage(enemySprites[6], enemyX[i] - 12 - 96, enemyY[i] - 12, 20);
                            }

                        } else if(Math.abs(enemyX[i] - playerX) * 2 > Math.abs(enemyY[i] - playerY) && Math.abs(enemyX[i] - playerX) < Math.abs(enemyY[i] - playerY) * 2) {
                            if(enemyX[i] > playerX) {
                                graphics.drawImage(enemySprites[6], enemyX[i] - 12 - 24, enemyY[i] - 12, 20);
                            } else if(enemyX[i] < playerX) {
                                graphics.drawImage(enemySprites[6], enemyX[i] - 12 - 72, enemyY[i] - 12, 20);
                            }

                        } else if(Math.abs(enemyX[i] - playerX) * 2 < Math.abs(enemyY[i] - playerY)) {
                            graphics.drawImage(enemySprites[6], enemyX[i] - 12 - 48, enemyY[i] - 12, 20);
                        }


                        break;
                    case 8:
                        graphics.setClip(enemyX[i] - 22, enemyY[i] - 17, 45, 35);
                        // Type 8 alternates two frames every 3 ticks.
                        if(tick % 6 < 3) {
                            graphics.drawImage(enemySprites[7], enemyX[i] - 22, enemyY[i] - 17, 20);
                        } else {
                            graphics.drawImage(enemySprites[7], enemyX[i] - 22 - 45, enemyY[i] - 17, 20);
                        }
                        break;

                    case 9:
                        graphics.setClip(enemyX[i] - 12, enemyY[i] - 8, 25, 17);

                        switch(enemyPhase[i]) {
                            case 1:
                                graphics.drawImage(enemySprites[8], enemyX[i] - 12 - 25, enemyY[i] - 8, 20);
                                break;
                            case 2:
                                graphics.drawImage(enemySprites[8], enemyX[i] - 12, enemyY[i] - 8, 20);
                                break;
                            case 4:
                                graphics.drawImage(enemySprites[8], enemyX[i] - 12 - 50, enemyY[i] - 8, 20);
                                break;
                            case 7:
                                graphics.drawImage(enemySprites[8], enemyX[i] - 12 - 75, enemyY[i] - 8, 20);
                                break;
                            case 8:
                                graphics.drawImage(enemySprites[8], enemyX[i] - 12 - 100, enemyY[i] - 8, 20);
                                break;

                        }
                        break;
                    default:
                        break;

                } else if(enemyDeathTimer[i] < 18) {
                // The explosion advances once per paint and covers 18 frames; spawnEnemy reuses
                // the slot only after it reaches 18.
                drawEnemyBombEffect(graphics, enemyDeathTimer[i], enemyX[i], enemyY[i]);
                enemyDeathTimer[i]++;
            }

            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Takes the first slot whose type is 0 and whose explosion has finished (death timer 18 or
     * more); if there is none, the spawn is skipped. Size, score and hp come from the tables below
     * by type.
     */
    private void spawnEnemy(int type, int x, int y, int phase, int drop) {
        int slot = 0;

        int[] widths = {
            0, 20, 25, 20, 46, 29, 25, 20, 45, 25};
        int[] heights = {
            0, 21, 17, 16, 33, 35, 17, 24, 35, 17};
        int[] scores = {
            0, 100, 150, 100, 300, 300, 1000, 2000, 5000, 150};
        int[] hps = {
            0, 2, 2, 20, 100, 100, 24, 50, 120, 2};

        // The first free slot wins, and break stops after one assignment, so each call fills at
        // most one slot.
        for(; slot < 20; ++slot) {
            if(enemyType[slot] == 0 && enemyDeathTimer[slot] >= 18) {
                enemyActive[slot] = true;
                enemyDeathTimer[slot] = 99;
                enemyType[slot] = type;
                enemyPhase[slot] = phase;
                enemyWidth[slot] = widths[type];
                enemyHeight[slot] = heights[type];
                enemyScore[slot] = scores[type];
                enemyHp[slot] = hps[type];
                enemyX[slot] = x;
                enemyY[slot] = y;
                enemyDrop[slot] = drop;
                enemyAge[slot] = 0;
                break;
            }
        }
    }

    /**
     * 99 matches no case in destroyEnemy's drop switch, so these enemies release nothing.
     */
    private void spawnEnemyNoDrop(int type, int x, int y, int phase) {
        spawnEnemy(type, x, y, phase, 99);
    }

    private void spawnEnemyWithDrop(int type, int x, int y, int phase, int drop) {
        spawnEnemy(type, x, y, phase, drop);
    }

    /**
     * Spawns one wave formation by id. Most formations enter above the top edge in phase 2; wave 9
     * enters from both sides at three quarters of the height and wave 1 from the left. A formation
     * may come out short when fewer free slots remain than it needs.
     */
    private void spawnWavePattern(int pattern) {
        switch(pattern) {
            case 0:
                break;
            case 1:
                spawnEnemyWithDrop(1, -15, screenHeight / 5, 3, 1);
                spawnEnemyWithDrop(1, -35, screenHeight / 5, 3, 2);
                spawnEnemyWithDrop(1, -55, screenHeight / 5, 3, 3);
                break;

            case 2:

                spawnEnemyNoDrop(2, screenWidth / 5, -20, 2);
                spawnEnemyNoDrop(2, screenWidth / 5 * 2, -30, 2);
                spawnEnemyNoDrop(2, screenWidth / 5 * 3, -20, 2);
                spawnEnemyNoDrop(2, screenWidth / 5 * 4, -30, 2);
                break;
            case 3:

                spawnEnemyNoDrop(3, screenWidth / 6, -20, 2);
                spawnEnemyNoDrop(3, screenWidth / 6, -50, 2);
                spawnEnemyNoDrop(3, screenWidth / 6, -80, 2);
                spawnEnemyNoDrop(3, screenWidth / 6 * 5, -20, 2);
                spawnEnemyNoDrop(3, screenWidth / 6 * 5, -50, 2);
                spawnEnemyNoDrop(3, screenWidth / 6 * 5, -80, 2);
                break;

            case 4:

                spawnEnemyNoDrop(4, screenWidth / 3, -20, 2);
                spawnEnemyNoDrop(4, screenWidth / 3 * 2, -20, 2);
                break;

            case 5:

                spawnEnemyWithDrop(5, screenWidth / 2, -19, 2, 0);
                break;

            case 6:

                spawnEnemyNoDrop(6, 0, -20, 2);
                spawnEnemyNoDrop(6, screenWidth, -20, 2);
                break;

            case 7:


                spawnEnemyNoDrop(7, screenWidth / 4 - 10, -20, 2);
                spawnEnemyNoDrop(7, screenWidth / 4 * 3 + 10, -20, 2);
                break;
            case 8:

                spawnEnemyNoDrop(8, screenWidth / 4, -40, 2);
                spawnEnemyNoDrop(8, screenWidth / 4 * 3, -40, 2);
                break;

            case 9:

                spawnEnemyNoDrop(7, -20, screenHeight / 4 * 3, 6);
                spawnEnemyNoDrop(7,screenWidth + 20, screenHeight / 4 * 3, 4);
                break;

            case 10:

                spawnEnemyNoDrop(8, screenWidth / 4, -40, 2);
                spawnEnemyNoDrop(8, screenWidth / 2, -60, 2);
                spawnEnemyNoDrop(8, screenWidth / 4 * 3, -40, 2);
                break;


            case 11:

                spawnEnemyNoDrop(2, screenWidth / 2 - 25, -20, 2);
                spawnEnemyNoDrop(2, screenWidth / 2 - 50, -30, 2);
                spawnEnemyNoDrop(2, screenWidth / 2 , -10, 2);
                spawnEnemyNoDrop(2, screenWidth / 2 + 25, -20, 2);
                spawnEnemyNoDrop(2, screenWidth / 2 + 50, -30, 2);
                break;
			case 12:
                spawnEnemyNoDrop(7, screenWidth / 3, -20, 2);
                spawnEnemyNoDrop(7, screenWidth / 3 * 2, -20, 2);
                spawnEnemyNoDrop(7, screenWidth / 3, -50, 2);
                spawnEnemyNoDrop(7, screenWidth / 3 * 2, -50, 2);
                break;
			case 13:

                spawnEnemyNoDrop(3, screenWidth / 6, -20, 2);
                spawnEnemyNoDrop(3, screenWidth/3, -50, 2);
                spawnEnemyNoDrop(3, screenWidth / 6, -80, 2);
                spawnEnemyNoDrop(3, screenWidth / 6 * 5, -20, 2);
                spawnEnemyNoDrop(3, screenWidth /3 * 2, -50, 2);
                spawnEnemyNoDrop(3, screenWidth / 6 * 5, -80, 2);
                break;
			
			case 14:
                spawnEnemyNoDrop(3, screenWidth / 7, -20, 2);
                spawnEnemyNoDrop(3, screenWidth/7 * 2, -50, 2);
                spawnEnemyNoDrop(3, screenWidth / 7 * 3, -80, 2);
                spawnEnemyNoDrop(3, screenWidth / 7 * 6, -20, 2);
                spawnEnemyNoDrop(3, screenWidth /7 * 5, -50, 2);
                spawnEnemyNoDrop(3, screenWidth / 7 * 4, -80, 2);
                break;
			case 15:
                spawnEnemyNoDrop(3, screenWidth / 2, -20, 2);
                spawnEnemyNoDrop(3, screenWidth/3, -50, 2);
                spawnEnemyNoDrop(3, screenWidth / 4, -80, 2);
                spawnEnemyNoDrop(3, screenWidth / 3 * 2, -50, 2);
                spawnEnemyNoDrop(3, screenWidth / 4 * 3, -80, 2);
                break;
			case 16:
                // Wave 16 drops pickups for the two weapons not held. Weapon w maps to pickup w +
                // 1, and (w + 1) % 3 + 1 and (w + 2) % 3 + 1 are the other two values of 1 to 3.
                // With weapon 0 they are 2 and 3.
                spawnEnemyWithDrop(9, screenWidth / 3, -20, 2,(weaponType + 1) % 3 + 1);
                spawnEnemyWithDrop(9, screenWidth /3 * 2, -20, 2,(weaponType + 2) % 3 + 1);
               
        }
    }

    /**
     * Advances each enemy one tick by the phase rules of its type.
     */
    private void moveEnemies() {
        for(int i = 0; i < enemyType.length; i++) {
            // A slot more than 100 px past either side or the top, or 50 px below the bottom, is
            // freed first without an explosion or score. The test also runs for inactive slots.
            if(enemyX[i] < -100 || enemyX[i] > screenWidth + 100 || enemyY[i] < -100 || enemyY[i] > screenHeight + 50) {
                enemyActive[i] = false;
                enemyType[i] = 0;
            }

            if(enemyActive[i]) switch(enemyType[i]) {
                    case 1:

                        // Type 1 enters from the left at 3 px per tick, curves downward through
                        // phases 4 to 8, each ending on a fixed x or y target, and leaves to the
                        // left in phase 9. Every target is clamped, so each phase starts exactly
                        // on it.
                        switch(enemyPhase[i]) {
                            case 3:
                                enemyVx[i] = 3;
                                enemyVy[i] = 0;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyX[i] >= screenWidth / 2 - 10) {
                                    enemyX[i] = screenWidth / 2 - 10;
                                    enemyPhase[i] = 4;
                                }
                                break;
                            case 4:
                                enemyVx[i] = 2;
                                enemyVy[i] = 1;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyX[i] >= screenWidth / 2 - 5) {
                                    enemyX[i] = screenWidth / 2 - 5;
                                    enemyPhase[i] = 5;
                                }
                                break;

                            case 5:
                                enemyVx[i] = 1;
                                enemyVy[i] = 2;
                                enemyX[i]  += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyX[i] >= screenWidth / 2) {
                                    enemyX[i] = screenWidth / 2;
                                    enemyPhase[i] = 6;
                                }
                                break;
                            case 6:
                                enemyVx[i] = 0;
                                enemyVy[i] = 3;
                                enemyX[i]  += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 3) {
                                    enemyY[i] = screenHeight / 3;
                                    enemyPhase[i] = 7;
                                }
                                break;
                            case 7:
                                enemyVx[i] = -1;
                                enemyVy[i] = 2;
                                enemyX[i]  += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 3 + 5) {
                                    enemyY[i] = screenHeight / 3 + 5;
                                    enemyPhase[i] = 8;
                                }
                                break;
                            case 8:
                                enemyVx[i] = -2;

                                enemyVy[i] = 1;
                                enemyX[i]  += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 3 + 10) {
                                    enemyY[i] = screenHeight / 3 + 10;
                                    enemyPhase[i] = 9;
                                }
                                break;

                            case 9:
                                enemyVx[i] = -3;
                                enemyVy[i] = 0;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];
                                break;
                        }
                        break;

                    case 2:

                        // Type 2 descends 3 px per tick to half height in phase 2, slows through
                        // phases 1, 4 and 7 to stop 17 px lower, then climbs at 3 px per tick in
                        // phase 8 until it passes the top and is freed.
                        switch(enemyPhase[i]) {

                            case 1:

                                enemyVx[i] = 0;
                                enemyVy[i] = 2;
                                enemyX[i]  += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2 + 10) {
                                    enemyY[i] = screenHeight / 2 + 10;
                                    enemyPhase[i] = 4;
                                }
                                break;
                            case 2:

                                enemyVx[i] = 0;
                                enemyVy[i] = 3;
                                enemyX[i]  += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2) {
                                    enemyY[i] = screenHeight / 2;
                                    enemyPhase[i] = 1;
                                }
                                break;

                            case 4:

                                enemyVx[i] = 0;
                                enemyVy[i] = 1;
                                enemyX[i]  += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2 + 15) {
                                    enemyY[i] = screenHeight / 2 + 15;
                                    enemyPhase[i] = 7;
                                }
                                break;

                            case 7:

                                enemyVx[i] = 0;
                                enemyVy[i] = 1;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2 + 17) {
                                    enemyY[i] = screenHeight / 2 + 17;
                                    enemyPhase[i] = 8;
                                }
                                break;
                            case 8:
                                enemyVx[i] = 0;
                                enemyVy[i] = -3;
                                enemyX[i]  += enemyVx[i];
                                enemyY[i] += enemyVy[i];
                                break;
                        }
                        break;

                    case 3:

                        switch(enemyPhase[i]) {

                            // Type 3 sinks 1 px per tick in phase 2; phases 3 and 4 slide it 1 px
                            // left or right.
                            case 2:
                                enemyVy[i] = 1;
                                enemyY[i] += enemyVy[i];

                                break;

                            case 3:

                                enemyVx[i] = -1;
                                enemyX[i] += enemyVx[i];

                                break;
                            case 4:

                                enemyVx[i] = 1;
                                enemyX[i] += enemyVx[i];

                                break;
                        }
                        // Every tenth tick adds one more pixel of sinking, whatever the phase.
                        if(tick % 10 == 0) {
                            ++enemyY[i];
                        }
                        break;

                    case 4:

                        // Type 4 drops 3 px per tick and is clamped at y 60. From -20 it passes 58
                        // and lands on 60 at the next step. It then tracks the player 1 px every
                        // second tick, with phase 3 or 4 recording its turn for the sprite and 0
                        // when lined up.
                        if(enemyY[i] >= 60 && enemyPhase[i] == 2) {

                            enemyY[i] = 60;

                            if(enemyX[i] > playerX) {
                                enemyPhase[i] = 3;
                            } else if(enemyX[i] < playerX) {
                                enemyPhase[i] = 4;
                            }
                        } else if(enemyY[i] < 60) {

                            enemyVy[i] = 3;
                            enemyY[i] += enemyVy[i];
                        }

                        if(enemyX[i] > playerX && tick % 2 == 0) {
                            enemyPhase[i] = 3;
                            --enemyX[i];
                        }
                        if(enemyX[i] < playerX && tick % 2 == 0) {
                            enemyPhase[i] = 4;
                            ++enemyX[i];
                        }

                        if(enemyX[i] == playerX) {
                            enemyPhase[i] = 0;
                        }

                        break;
                    case 5:

                        // Type 5 drops 3 px per tick and holds at y 50, since its phase stays 2.
                        // It tracks the player horizontally like type 4.
                        if(enemyY[i] >= 50 && enemyPhase[i] == 2) {
                            enemyY[i] = 50;
                        } else {

                            enemyVy[i] = 3;
                            enemyY[i] += enemyVy[i];
                        }

                        if(enemyX[i] > playerX && tick % 2 == 0)
                            --enemyX[i];
                        if(enemyX[i] < playerX && tick % 2 == 0) {
                            ++enemyX[i];
                        }

                        break;
                    case 6:

                        // Type 6 follows the type 2 profile faster (4, 3, 2, 1, then -4 px per
                        // tick) and also moves 1 px per tick toward the screen centre, so once
                        // there it jitters around it.
                        if(enemyX[i] <= screenWidth / 2) {

                            enemyVx[i] = 1;
                        } else {

                            enemyVx[i] = -1;
                        }

                        switch(enemyPhase[i]) {
                            case 1:
                                enemyVy[i] = 3;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2 + 10) {
                                    enemyY[i] = screenHeight / 2 + 10;
                                    enemyPhase[i] = 4;
                                }
                                break;
                            case 2:

                                enemyVy[i] = 4;
                                enemyX[i]  += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2) {
                                    enemyY[i] = screenHeight / 2;
                                    enemyPhase[i] = 1;
                                }
                                break;

                            case 4:

                                enemyVy[i] = 2;
                                enemyX[i] += enemyVx[i];
                                enemyY[i]  += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2 + 15) {
                                    enemyY[i] = screenHeight / 2 + 15;
                                    enemyPhase[i] = 7;
                                }
                                break;
                            case 7:
                                enemyVy[i] = 1;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2 + 17) {
                                    enemyY[i] = screenHeight / 2 + 17;
                                    enemyPhase[i] = 8;
                                }
                                break;
                            case 8:
                                enemyVy[i] = -4;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];
                                break;

                        }
                        break;

                    case 7:

                        // Type 7 sinks 1 px per tick in phase 2. The side entries of wave 9
                        // (phases 4 and 6) slide in 1 px per tick and stop 15 px outside the
                        // quarter-width lines, then rise at 1 px per tick in phase 8.
                        switch(enemyPhase[i]) {
                            case 2:

                                enemyVx[i] = 0;
                                enemyVy[i] = 1;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                break;

                            case 4:

                                enemyVx[i] = -1;
                                enemyVy[i] = 0;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyX[i] < screenWidth / 4 * 3 + 15) {
                                    enemyX[i] = screenWidth / 4 * 3 + 15;
                                    enemyPhase[i] = 8;
                                }
                                break;

                            case 6:

                                enemyVx[i] = 1;
                                enemyVy[i] = 0;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyX[i] > screenWidth / 4 - 15) {
                                    enemyX[i] = screenWidth / 4 - 15;
                                    enemyPhase[i] = 8;
                                }
                                break;
                            case 8:

                                enemyVx[i] = 0;
                                enemyVy[i] = -1;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];
                                break;
                        }
                        break;

					case 8:
						
					// Type 8 sinks 1 px per tick but hovers while its age is 85 to 160, the span
					// in which enemyShoot fires its paired shots.
					if(enemyPhase[i] == 2){
						if(enemyAge[i] <= 160 && enemyAge[i] >= 85){
							enemyVx[i] = 0;    
                            enemyVy[i] = 0;  
						}else{
							enemyVx[i] = 0;    
                            enemyVy[i] = 1; 
					   }

						enemyX[i] += enemyVx[i];
					   enemyY[i] += enemyVy[i];
					}
					break;
					
					case 9:
										
                        // Type 9, the pickup carrier of wave 16, follows the type 2 profile at 2
                        // px per tick both in and out.
                        switch(enemyPhase[i]) {
                            case 1:
                                enemyVx[i] = 0;
                                enemyVy[i] = 2;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2 + 10) {
                                    enemyY[i] = screenHeight / 2 + 10;
                                    enemyPhase[i] = 4;
                                }
                                break;
                            case 2:

                                enemyVx[i] = 0;
                                enemyVy[i] = 2;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2) {
                                    enemyY[i] = screenHeight / 2;
                                    enemyPhase[i] = 1;
                                }
                                break;
                            case 4:
                                enemyVx[i] = 0;
                                enemyVy[i] = 1;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2 + 15) {
                                    enemyY[i] = screenHeight / 2 + 15;
                                    enemyPhase[i] = 7;
                                }
                                break;
                            case 7:
                                enemyVx[i] = 0;
                                enemyVy[i] = 1;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];

                                if(enemyY[i] >= screenHeight / 2 + 17) {
                                    enemyY[i] = screenHeight / 2 + 17;
                                    enemyPhase[i] = 8;
                                }
                                break;
                            case 8:
                                enemyVx[i] = 0;
                                enemyVy[i] = -2;
                                enemyX[i] += enemyVx[i];
                                enemyY[i] += enemyVy[i];
                                break;

                        }
                        break;
                }
        }
    }

    /**
     * Ages each live enemy by one tick and then fires by type. Aimed shots use computeAimVector at
     * speed 4, giving 36 tenths (3.6 px) per tick on the dominant axis.
     */
    private void enemyShoot() {
        for(int n = 0; n < enemyActive.length; ++n) {
            if(enemyActive[n]) {
                ++enemyAge[n];

                switch(enemyType[n]) {
                    case 2:

                        // Type 2 fires a single aimed shot at age 34, and another when destroyed.
                        if(enemyAge[n] == 34) {
                            aimVector = computeAimVector(enemyX[n], enemyY[n], playerX, playerY, 4);
                            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
                        }
                        break;
                    case 3:

                        // Type 3 fires an aimed shot on ticks where its y equals exactly half or
                        // three quarters of the screen height. In the middle third of the width,
                        // this is held back on ticks divisible by 20.
                        if(enemyX[n] < screenWidth / 3 || enemyX[n] > screenWidth / 3 * 2 || tick % 20 != 0) {

                            if((enemyY[n] == screenHeight / 4 * 3 || enemyY[n] == screenHeight / 2)) {
                                aimVector = computeAimVector(enemyX[n], enemyY[n], playerX, playerY, 4);
                                addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
                            }
                        }

                        break;
                    case 4:

                        // Type 4 fires from age 24 on ages divisible by 20 (40, 60, ...): four
                        // spreading shots from its sides and one aimed shot.
                        if(enemyAge[n] >= 24 && enemyAge[n] % 20 == 0) {
                            addEnemyBullet(6, enemyX[n] - 5, enemyY[n], -5, 40);
                            addEnemyBullet(6, enemyX[n] + 5, enemyY[n], 5, 40);
                            addEnemyBullet(6, enemyX[n] - 15, enemyY[n] - 5, -15, 20);
                            addEnemyBullet(6, enemyX[n] + 15, enemyY[n] - 5, 15, 20);
                            aimVector = computeAimVector(enemyX[n], enemyY[n], playerX, playerY, 4);
                            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
                        }
                        break;
                    case 5:

                        // Type 5 fires a three-way spread straight down on the same schedule as
                        // type 4.
                        if(enemyAge[n] >= 24 && enemyAge[n] % 20 == 0) {

                            addEnemyBullet(5, enemyX[n] - 5, enemyY[n], -20, 40);
                            addEnemyBullet(5, enemyX[n], enemyY[n] + 5, 0, 40);
                            addEnemyBullet(5, enemyX[n] + 5, enemyY[n], 20, 40);
                        }
                        break;
					case 6:

                        // Type 6 fires every 15 ticks from age 30: three shots aimed at points 15
                        // px left of, 9 px below and 15 px right of the ship.
                        if(enemyAge[n] >= 24 && enemyAge[n] % 15 == 0) {

							aimVector = computeAimVector(enemyX[n], enemyY[n], playerX -15, playerY, 4);
                            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
							aimVector = computeAimVector(enemyX[n], enemyY[n], playerX , playerY + 9, 4);
                            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
							aimVector = computeAimVector(enemyX[n], enemyY[n], playerX + 15, playerY, 4);
                            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
                            
                        }
                        break;
						case 7:
						
						// Type 7 fires an aimed shot every 20 ticks while it climbs in phase 8.
						if(enemyPhase[n] == 8){

							if(enemyAge[n] % 20 == 0) {

								aimVector = computeAimVector(enemyX[n], enemyY[n], playerX , playerY, 4);
                              addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);                        
                            }
							
						}
						
						// A type 7 descending in phase 2 fires one three-way volley when it passes
						// exactly half height.
						if(enemyPhase[n] == 2 && enemyY[n] == screenHeight / 2){

							aimVector = computeAimVector(enemyX[n], enemyY[n], playerX -15, playerY, 4);
                            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
							aimVector = computeAimVector(enemyX[n], enemyY[n], playerX , playerY + 9, 4);
                            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
							aimVector = computeAimVector(enemyX[n], enemyY[n], playerX + 15, playerY, 4);
                            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
							
						}
						break;
					
					case 8:
						
						// Type 8 fires aimed pairs from points 10 px to each side at ages 85, 90
						// and 95, and again at 125, 130 and 135. The aim point moves from above
						// the ship to below it, so each set fans vertically.
						if(enemyAge[n] == 85 || enemyAge[n] == 125){

							aimVector = computeAimVector(enemyX[n], enemyY[n], playerX -10, playerY - 5, 4);
                            addEnemyBullet(5, enemyX[n] - 10, enemyY[n], aimVector[0], aimVector[1]);  
							addEnemyBullet(5, enemyX[n] + 10, enemyY[n], aimVector[0], aimVector[1]);  
							
						}
						
						if(enemyAge[n] == 90 || enemyAge[n] == 130 ){
							
							aimVector = computeAimVector(enemyX[n], enemyY[n], playerX -10, playerY , 4);
                            addEnemyBullet(5, enemyX[n] - 10, enemyY[n], aimVector[0], aimVector[1]);  
							addEnemyBullet(5, enemyX[n] + 10, enemyY[n], aimVector[0], aimVector[1]); 
							
						}
						
						if(enemyAge[n] == 95 || enemyAge[n] == 135){
							
							aimVector = computeAimVector(enemyX[n], enemyY[n], playerX -10, playerY + 5, 4);
                            addEnemyBullet(5, enemyX[n] - 10, enemyY[n], aimVector[0], aimVector[1]);  
							addEnemyBullet(5, enemyX[n] + 10, enemyY[n], aimVector[0], aimVector[1]); 
							
						}
						
						break;
                }
            }
        }
    }

    /**
     * Fires the type's death volley, releases the drop, scores, and starts the 18-frame explosion.
     * The slot stays reserved until drawEnemies has advanced enemyDeathTimer to 18.
     */
    private void destroyEnemy(int n) {
        if(enemyType[n] == 2) {
            aimVector = computeAimVector(enemyX[n], enemyY[n], playerX, playerY, 4);
            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
        }

        if(enemyType[n] == 3 || enemyType[n] == 7) {
            if(enemyX[n] <= playerX) {
                addEnemyBullet(5, enemyX[n], enemyY[n], 30, 10);
                addEnemyBullet(5, enemyX[n], enemyY[n], 20, 20);
                addEnemyBullet(5, enemyX[n], enemyY[n], 10, 30);
            } else {
                addEnemyBullet(5, enemyX[n], enemyY[n], -30, 10);
                addEnemyBullet(5, enemyX[n], enemyY[n], -20, 20);
                addEnemyBullet(5, enemyX[n], enemyY[n], -10, 30);
            }
        }

        if(enemyType[n] == 4) {
			aimVector = computeAimVector(enemyX[n], enemyY[n], playerX -15, playerY, 4);
            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
			aimVector = computeAimVector(enemyX[n], enemyY[n], playerX , playerY + 9, 4);
            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
			aimVector = computeAimVector(enemyX[n], enemyY[n], playerX + 15, playerY, 4);
            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
			

			aimVector = computeAimVector(enemyX[n], enemyY[n], playerX - 30, playerY, 4);
            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
			aimVector = computeAimVector(enemyX[n], enemyY[n], playerX , playerY + 18, 4);
            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
			aimVector = computeAimVector(enemyX[n], enemyY[n], playerX +30, playerY, 4);
            addEnemyBullet(5, enemyX[n], enemyY[n], aimVector[0], aimVector[1]);
        }
		
		if(enemyType[n] == 8) {
			addEnemyBullet(5, enemyX[n], enemyY[n], -20, -20);
			addEnemyBullet(5, enemyX[n], enemyY[n], 0, -30);
			addEnemyBullet(5, enemyX[n], enemyY[n], 20, -20);
			
			addEnemyBullet(5, enemyX[n], enemyY[n], -30, 0); 
			addEnemyBullet(5, enemyX[n], enemyY[n], 30, 0); //九宫格     
			
			addEnemyBullet(5, enemyX[n], enemyY[n], -20, 20);
			addEnemyBullet(5, enemyX[n], enemyY[n], 0, 30);
			addEnemyBullet(5, enemyX[n], enemyY[n], 20, 20);
        }

        // Drop values 0 to 3 become the matching pickup type; 99 and any other value release
        // nothing.
        switch(enemyDrop[n]) {
            case 0:
                spawnPickup(0, enemyX[n], enemyY[n]);
                break;
            case 1:
                spawnPickup(1, enemyX[n], enemyY[n]);
                break;
            case 2:
                spawnPickup(2, enemyX[n], enemyY[n]);
                break;
            case 3:
                spawnPickup(3, enemyX[n], enemyY[n]);
                break;
        }

        // Scored through addScore, so the session best also updates.
        addScore(enemyScore[n]);
        enemyActive[n] = false;
        enemyDeathTimer[n] = 0;
        enemyType[n] = 0;
    }

    /**
     * Uses the first free of 100 slots; when all are in use the shot is dropped. The pixel
     * position is stored times 10 and the velocity is in tenths of a pixel per tick, so (0, 40)
     * falls 4 px per tick.
     */
    public final void addEnemyBullet(int type, int x, int y, int dx, int dy) {
        int slot = 0;
        while(slot < enemyBulletActive.length) {
            if(!enemyBulletActive[slot]) {
                break;
            }
            ++slot;
        }

        if(slot >= enemyBulletActive.length) {
            return;
        }

        enemyBulletActive[slot] = true;
        enemyBulletType[slot] = type;
        enemyBulletX[slot] = x * 10;
        enemyBulletY[slot] = y * 10;
        enemyBulletVx[slot] = dx;
        enemyBulletVy[slot] = dy;
    }

    /**
     * Applies hits and bursts first, then draws each active shot. Types 1 to 5 alternate two
     * frames every 2 ticks and type 6 cycles four frames; types 0 and 7 use the default branch,
     * centred and unclipped.
     */
    private void drawEnemyBullets(Graphics graphics) {
        checkEnemyBulletHits();

        for(int i = 0; i < enemyBulletActive.length; ++i) {
            if(enemyBulletActive[i] && enemyBulletType[i] <= 7) {
                switch(enemyBulletType[i]) {
                    case 1:
                        graphics.setClip(enemyBulletX[i] / 10 - 5, enemyBulletY[i] / 10 - 4, 10, 8);

                        if(tick % 4 < 2) {
                            graphics.drawImage(enemyBulletImages[1], enemyBulletX[i] / 10 - 5, enemyBulletY[i] / 10 - 4, 20);
                        } else {
                            graphics.drawImage(enemyBulletImages[1], enemyBulletX[i] / 10 - 5 - 10, enemyBulletY[i] / 10 - 4, 20);
                        }
                        break;
                    case 2:
                        graphics.setClip(enemyBulletX[i] / 10 - 5, enemyBulletY[i] / 10 - 1, 10, 3);

                        if(tick % 4 < 2) {
                            graphics.drawImage(enemyBulletImages[2], enemyBulletX[i] / 10 - 5, enemyBulletY[i] / 10 - 1, 20);
                        } else {
                            graphics.drawImage(enemyBulletImages[2], enemyBulletX[i] / 10 - 5, enemyBulletY[i] / 10 - 4, 20);
                        }
                        break;
                    case 3:
                        graphics.setClip(enemyBulletX[i] / 10 - 8, enemyBulletY[i] / 10 - 8, 17, 17);

                        if(tick % 4 < 2) {
                            graphics.drawImage(enemyBulletImages[3], enemyBulletX[i] / 10 - 8, enemyBulletY[i] / 10 - 8, 20);
                        } else {
                            graphics.drawImage(enemyBulletImages[3], enemyBulletX[i] / 10 - 8 - 17, enemyBulletY[i] / 10 - 8, 20);
                        }
                        break;
                    case 4:
                        graphics.setClip(enemyBulletX[i] / 10 - 1, enemyBulletY[i] / 10 - 5, 3, 10);

                        if(tick % 4 < 2) {
                            graphics.drawImage(enemyBulletImages[4], enemyBulletX[i] / 10 - 1, enemyBulletY[i] / 10 - 5, 20);
                        } else {
                            graphics.drawImage(enemyBulletImages[4], enemyBulletX[i] / 10 - 1 - 3, enemyBulletY[i] / 10 - 5, 20);
                        }
                        break;
                    case 5:
                        graphics.setClip(enemyBulletX[i] / 10 - 2, enemyBulletY[i] / 10 - 2, 5, 4);

                        if(tick % 4 < 2) {
                            graphics.drawImage(enemyBulletImages[5], enemyBulletX[i] / 10 - 2, enemyBulletY[i] / 10 - 2, 20);
                        } else {
                            graphics.drawImage(enemyBulletImages[5], enemyBulletX[i] / 10 - 2 - 5, enemyBulletY[i] / 10 - 2, 20);
                        }
                        break;
                    case 6:
					
					graphics.setClip(enemyBulletX[i] / 10 - 3, enemyBulletY[i] / 10 - 3, 6, 7);
                        if(tick % 8 < 2) {
                            graphics.drawImage(enemyBulletImages[6], enemyBulletX[i] / 10 - 3, enemyBulletY[i] / 10 - 3, 20);
                        }else if(tick % 8 < 4 && tick % 8 >= 2){
                            graphics.drawImage(enemyBulletImages[6], enemyBulletX[i] / 10 - 3 - 6, enemyBulletY[i] / 10 - 3, 20);
                        }else if(tick % 8 < 6 && tick % 8 >= 4){
                            graphics.drawImage(enemyBulletImages[6], enemyBulletX[i] / 10 - 3 - 12, enemyBulletY[i] / 10 - 3, 20);
                        }else if(tick % 8 < 8 && tick % 8 >= 6){
                            graphics.drawImage(enemyBulletImages[6], enemyBulletX[i] / 10 - 3 - 18, enemyBulletY[i] / 10 - 3, 20);
                        }
					
                        break;
                    default:
                        graphics.drawImage(enemyBulletImages[enemyBulletType[i]], enemyBulletX[i] / 10, enemyBulletY[i] / 10, 3);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
        }
    }

    /**
     * Moves every active enemy shot by its velocity after two type rules.
     */
    private void moveEnemyBullets() {
        for(int i = 0; i < enemyBulletActive.length; ++i) {
            if(enemyBulletActive[i]) {
                // Type 2 shots reverse horizontally at either side edge.
                if(enemyBulletType[i] == 2 && (enemyBulletX[i] / 10 <= 0 || enemyBulletX[i] / 10 >= screenWidth)) {
                    enemyBulletVx[i] = -enemyBulletVx[i];
                }

                // Type 4 shots at or below the bottom edge are re-aimed at the ship on every tick
                // they stay there.
                if(enemyBulletType[i] == 4 && enemyBulletY[i] / 10 >= screenHeight) {
                    aimVector = computeAimVector(enemyBulletX[i] / 10, enemyBulletY[i] / 10, playerX, playerY, 4);
                    enemyBulletVx[i] = aimVector[0];
                    enemyBulletVy[i] = aimVector[1];
                }

                enemyBulletX[i] += enemyBulletVx[i];
                enemyBulletY[i] += enemyBulletVy[i];
            }
        }
    }

    /**
     * Runs from paint. Type 3 shots reaching 40 px above the bottom burst into 16 slower shots,
     * one for every other table entry (0, 2, ..., 30) for a full ring, and are removed. Other
     * shots more than 10 px off screen are removed. Otherwise a living ship absorbs a shot at
     * either side gun or is hit by it.
     */
    private void checkEnemyBulletHits() {
        for(int i = 0; i < enemyBulletActive.length; ++i) {
            if(enemyBulletActive[i]) {
				//散射
                if(enemyBulletType[i] == 3 && enemyBulletY[i] / 10 >= screenHeight - 40) {
                    int x = enemyBulletX[i] / 10;
                    int y = enemyBulletY[i] / 10;

                    addEnemyBullet(5, x, y, cosTable[0] * 2, sinTable[0] * 2);
                    addEnemyBullet(5, x, y, cosTable[2] * 2, sinTable[2] * 2);
                    addEnemyBullet(5, x, y, cosTable[4] * 2, sinTable[4] * 2);
                    addEnemyBullet(5, x, y, cosTable[6] * 2, sinTable[6] * 2);
                    addEnemyBullet(5, x, y, cosTable[8] * 2, sinTable[8] * 2);
                    addEnemyBullet(5, x, y, cosTable[10] * 2, sinTable[10] * 2);
                    addEnemyBullet(5, x, y, cosTable[12] * 2, sinTable[12] * 2);
                    addEnemyBullet(5, x, y, cosTable[14] * 2, sinTable[14] * 2);
                    addEnemyBullet(5, x, y, cosTable[16] * 2, sinTable[16] * 2);
                    addEnemyBullet(5, x, y, cosTable[18] * 2, sinTable[18] * 2);
                    addEnemyBullet(5, x, y, cosTable[20] * 2, sinTable[20] * 2);
                    addEnemyBullet(5, x, y, cosTable[22] * 2, sinTable[22] * 2);
                    addEnemyBullet(5, x, y, cosTable[24] * 2, sinTable[24] * 2);
                    addEnemyBullet(5, x, y, cosTable[26] * 2, sinTable[26] * 2);
                    addEnemyBullet(5, x, y, cosTable[28] * 2, sinTable[28] * 2);
                    addEnemyBullet(5, x, y, cosTable[30] * 2, sinTable[30] * 2);
					//散射完砍死
                    enemyBulletActive[i] = false;
                }

                // Bounds are in tenths, so -100 and +100 are 10 px margins.
                if(enemyBulletX[i] >= -100 &&
                enemyBulletX[i] <= screenWidth * 10 + 100 &&
                enemyBulletY[i] >= -100 &&
                enemyBulletY[i] <= screenHeight * 10 + 100) {

                    // The side guns absorb shots within 8 px on both axes and are tested before
                    // the ship's 9 × 11 px box, so a shot touching both is absorbed without harm.
                    if( alive && Math.abs(enemyBulletX[i] / 10 - sideGunX[0]) <= 8 &&
                    Math.abs(enemyBulletY[i] / 10 - sideGunY[0]) <= 8 ) {

                        enemyBulletActive[i] = false;
                    } else if( alive && Math.abs(enemyBulletX[i] / 10 - sideGunX[1]) <= 8 &&
                    Math.abs(enemyBulletY[i] / 10 - sideGunY[1]) <= 8 ) {

                        enemyBulletActive[i] = false;
                    } else if( alive && Math.abs(enemyBulletX[i] / 10 - playerX) <= 9 &&
                    Math.abs(enemyBulletY[i] / 10 - playerY) <= 11 ) {

                        enemyBulletActive[i] = false;
                        onPlayerHit();
                    }

                } else {
                    enemyBulletActive[i] = false;
                }
            }
        }
    }

    /**
     * Each pickup type has two 18 px frames in the shared strip, alternating every 5 ticks.
     */
    private void drawPickups(Graphics graphics) {
        for(int i = 0; i < pickupActive.length; i++) {
            graphics.setClip(pickupX[i] - 9, pickupY[i] - 9, 18, 18);
            if(pickupActive[i]) switch(pickupType[i]) {
                    case 0:
                        if(tick % 10 < 5) {
                            graphics.drawImage(pickupImage, pickupX[i] - 9, pickupY[i] - 9, 20);
                        } else {
                            graphics.drawImage(pickupImage, pickupX[i] - 9 - 18, pickupY[i] - 9, 20);
                        }
                        break;
                    case 1:
                        if(tick % 10 < 5) {
                            graphics.drawImage(pickupImage, pickupX[i] - 45, pickupY[i] - 9, 20);
                        } else {
                            graphics.drawImage(pickupImage, pickupX[i] - 63, pickupY[i] - 9, 20);
                        }
                        break;
                    case 2:
                        if(tick % 10 < 5) {
                            graphics.drawImage(pickupImage, pickupX[i] - 81, pickupY[i] - 9, 20);
                        } else {
                            graphics.drawImage(pickupImage, pickupX[i] - 99, pickupY[i] - 9, 20);
                        }
                        break;
                    case 3:
                        if(tick % 10 < 5) {
                            graphics.drawImage(pickupImage, pickupX[i] - 99 - 18, pickupY[i] - 9, 20);
                        } else {
                            graphics.drawImage(pickupImage, pickupX[i] - 99 - 36, pickupY[i] - 9, 20);
                        }
                        break;
                }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Uses the first free of 10 slots and drops the pickup when all are taken. It starts moving up
     * (direction 8) with 4 steps left in that leg.
     */
    private void spawnPickup(int type, int x, int y) {
        int slot = 0;

        while(slot < pickupActive.length) {
            if(!pickupActive[slot]) {
                break;
            }

            ++slot;
        }

        if(slot >= pickupActive.length) {
            return;
        }

        pickupActive[slot] = true;
        pickupType[slot] = type;
        pickupDirection[slot] = 8;
        pickupStepTimer[slot] = 4;
        pickupX[slot] = x;
        pickupY[slot] = y;
    }

    /**
     * On even ticks each pickup takes one step of a loop: up, up-left, left, down-left, down,
     * down-right, right, up-right (codes 8, 7, 4, 1, 2, 3, 6, 9), four steps per leg. The legs
     * cancel out (12 px up, 8 px diagonals and so on), so each pickup circles in place over 64
     * ticks.
     */
    private void updatePickupMotion() {
        for(int i = 0; i < pickupActive.length; ++i) {
            if(pickupActive[i] && tick % 2 == 0 && pickupStepTimer[i] >= 0) {
             	
                pickupStepTimer[i] -= 1;

                switch(pickupDirection[i]) {
                    case 1:
                        pickupVx[i] = -2;
                        pickupVy[i] = 2;

                        if(pickupStepTimer[i] == 0) {
                            pickupDirection[i] = 2;
                            pickupStepTimer[i] = 4;
                        }

                        break;
                    case 2:

                        pickupVx[i] = 0;
                        pickupVy[i] = 3;

                        if(pickupStepTimer[i] == 0) {
                            pickupDirection[i] = 3;
                            pickupStepTimer[i] = 4;
                        }

                        break;
                    case 3:

                        pickupVx[i] = 2;
                        pickupVy[i] = 2;

                        if(pickupStepTimer[i] == 0) {
                            pickupDirection[i] = 6;
                            pickupStepTimer[i] = 4;
                        }

                        break;
                    case 4:

                        pickupVx[i] = -3;
                        pickupVy[i] = 0;

                        if(pickupStepTimer[i] == 0) {
                            pickupDirection[i] = 1;
                            pickupStepTimer[i] = 4;
                        }

                        break;
                    case 6:

                        pickupVx[i] = 3;
                        pickupVy[i] = 0;

                        if(pickupStepTimer[i] == 0) {
                            pickupDirection[i] = 9;
                            pickupStepTimer[i] = 4;
                        }

                        break;
                    case 7:

                        pickupVx[i] = -2;
                        pickupVy[i] = -2;

                        if(pickupStepTimer[i] == 0) {
                            pickupDirection[i] = 4;
                            pickupStepTimer[i] = 4;
                        }

                        break;
                    case 8:

                        pickupVx[i] = 0;
                        pickupVy[i] = -3;

                        if(pickupStepTimer[i] == 0) {
                            pickupDirection[i] = 7;
                            pickupStepTimer[i] = 4;
                        }

                        break;
                    case 9:

                        pickupVx[i] = 2;
                        pickupVy[i] = -2;

                        if(pickupStepTimer[i] == 0) {
                            pickupDirection[i] = 8;
                            pickupStepTimer[i] = 4;
                        }

                        break;
                }

                pickupX[i] += pickupVx[i];
                pickupY[i] += pickupVy[i];

                // This drift runs on one tick in four, sinking the loop about 16 px per circuit
                // until it falls off the bottom.
                if(tick % 4 == 0) pickupY[i]++;
            }
        }
    }

    /**
     * The collection box is 21 px horizontally by 12 vertically. Collecting applies the upgrade
     * and gives 30 ticks of invincibility.
     */
    private void collectPickups() {
        for(int i = 0; i < pickupActive.length; ++i) {
            if(alive && pickupActive[i] &&
            Math.abs(playerX - pickupX[i]) <= 21 &&
            Math.abs(playerY - pickupY[i]) <= 12) {

                upgradeWeapon(pickupType[i]);

                invincibleTimer = 30;
                pickupActive[i] = false;
            }

            // A pickup that sinks 10 px below the screen is removed, even one that is already
            // inactive.
            if(pickupY[i] >= screenHeight + 10) {
                pickupActive[i] = false;
            }
        }
    }

    /**
     * Returns a velocity toward the target whose larger axis is 9 × speed and whose other axis is
     * scaled by the distance ratio with integer division. For example, origin (100, 50) and target
     * (40, 90) give dx 60 and dy 40; x becomes -9 and y 40 × 9 / 60 = 6, so (-36, 24) at speed 4.
     */
    public static int[] computeAimVector(int originX, int originY, int targetX, int targetY, int speed) {
        int xDir = 0;
        int yDir = 0;

        // The division always uses the larger distance, which is non-zero in these two branches.
        if(Math.abs(originX - targetX) > Math.abs(originY - targetY)) {

            if(targetX < originX) {
                xDir = -9;
            } else {
                xDir = 9;
            }

            if(targetY < originY) {
                yDir = -(Math.abs(originY - targetY) * 9 / Math.abs(originX - targetX));
            } else {
                yDir = Math.abs(originY - targetY) * 9 / Math.abs(originX - targetX);
            }

        } else if(Math.abs(originX - targetX) < Math.abs(originY - targetY)) {

            if(targetY < originY) {
                yDir = -9;
            } else {
                yDir = 9;
            }

            if(targetX < originX) {
                xDir = -(Math.abs(originX - targetX) * 9 / Math.abs(originY - targetY));
            } else {
                xDir = Math.abs(originX - targetX) * 9 / Math.abs(originY - targetY);
            }

        } else {

            // Equal distances, including a target at the origin, give a diagonal of 9 on both
            // axes, down and to the right when both distances are zero.
            if(targetY < originY) {
                yDir = -9;
            } else {
                yDir = 9;
            }

            if(targetX < originX) {
                xDir = -9;
            } else {
                xDir = 9;
            }
        }

        return new int[] {
            xDir * speed, yDir * speed};
    }

    /**
     * Writes a line to standard output; the loader uses it to report the progress value at which
     * an image failed.
     */
    private static void printLog(String text) {
        System.out.println(text);
    }
}
