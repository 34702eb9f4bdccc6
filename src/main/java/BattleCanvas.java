/*
 * Runs a vertically scrolling shooter on a fixed 240 by 320 full-screen canvas. A background
 * thread calls updateGame and then repaints about every 20 ms, and the int field state picks which
 * screen is updated, painted and given keys. Play objects live in fixed pools of parallel arrays
 * (30 player shots, 20 enemies, 100 enemy bullets, 10 items), where a boolean flag marks a used
 * slot and shot and bullet coordinates are kept in tenths of a pixel. Shot and bullet collisions,
 * explosion counters and the boss explosion advance inside the paint methods, so one game tick is
 * only complete after both updateGame and renderFrame have run. Each stage plays a fixed wave
 * schedule, one entry per 30 ticks, then brings in the inner Boss built for that stage, whose
 * bullet patterns follow its attackFrame counter. Stage unlock flags are kept in a one-record
 * record store, read in the constructor and written after each cleared stage.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable for its own loop thread. commandAction is left empty, so all input arrives
 * through keyPressed and keyReleased, which act only on the fields of the current state.
 */
public final class BattleCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Address handed to the platform's platformRequest from the exit confirm screen (state 101,
     * menu item 2) and from the exit page (state 105, key -6). Each use is followed at once by
     * stopping the loop and destroying the MIDlet.
     */
    public String homeUrl = "http://wap.gamechannel.example/?from=game";
    /**
     * Resource stream for the MIDI music, opened in the constructor and passed once to
     * Manager.createPlayer.
     */
    private InputStream musicStream;
    /**
     * Owning MIDlet, used only to call destroyApp and notifyDestroyed when the player leaves from
     * states 101 or 105.
     */
    private GameMidlet midlet;
    private Thread loopThread;
    /**
     * Source of the random downward angles in boss patterns 2 and 9 and of the single random shot
     * fired each tick by pattern 10.
     */
    private Random random;
    /**
     * Boss built ahead of time by resetPlayerState for the current stage. activateBoss moves it
     * into boss and sets this to null, so the next reset builds a new one. releaseStageImages also
     * clears it, so that a new game gets a boss for the newly chosen stage rather than an old one.
     */
    private Boss pendingBoss;
    /**
     * The boss in play. It is null until the wave schedule has ended, and it is null again once
     * its explosion has run 40 steps.
     */
    private Boss boss;
    /**
     * False while paused by togglePause. While it is false, the loop skips updateGame and
     * renderFrame draws only the pause banner. The paint-side collision checks and explosion
     * counters stop with it.
     */
    private boolean running = true;
    /**
     * Screen selector: 1 splash and loading, 2 main menu, 3 about, 8 play, 10 help, 12 stage
     * clear, 13 victory, 14 stage loading, 15 in-game menu, 88 hidden and waiting for a key, 101
     * exit or channel confirm, 103 return-to-menu confirm, 105 exit page, 106 stage select.
     */
    private int state = 0;
    /**
     * Counter that paintBoss increases on each boss paint. Stage 1 branches on it modulo 8, and
     * both of those branches draw the same frames.
     */
    private int bossAnimTick = 0;
    /**
     * Counts play ticks, and is advanced only in state 8. It drives two-tick and three-tick
     * animation choices, the 30-tick wave clock, the every-third-tick boss step and several firing
     * rules. It is not reset between stages or games.
     */
    private int frameCount = 0;
    /**
     * Ticks left after the boss is destroyed before the stage-clear or victory screen opens.
     * onBossDefeated sets it to 100.
     */
    private int stageEndTimer = 0;
    /**
     * Fixed at 240 in the constructor rather than read from getWidth, so every layout number in
     * this class assumes a 240-pixel width.
     */
    public final int screenWidth;
    /**
     * Fixed at 320 in the constructor. The scroll wrap at 319, the player start at y 256 and the
     * bullet burst line at y 280 are all derived from it.
     */
    public final int screenHeight;
    /**
     * Entries of the in-game menu (state 15). keyPressed treats index 0 as resume, 1 as help and 2
     * as return to the main menu through the confirm screen.
     */
    public String[] menuItems = new String[]{"返回游戏", "游戏帮助", "回主菜单"};
    /**
     * Selected entry of the in-game menu. It wraps from 2 to 0 and from 0 to 2.
     */
    public int menuIndex = 0;
    /**
     * True from startNewGame until the game is left. It decides whether leaving help goes back to
     * the in-game menu or to the main menu.
     */
    public boolean gameStarted;
    /**
     * Largest score seen by addScore. Boss and item bonuses add to score directly and do not pass
     * through addScore.
     */
    private int highScore = 0;
    /**
     * Set by the first onBossDefeated call. Together with bossFlashTimer it makes paintPlaying
     * step the boss explosion.
     */
    private boolean bossFlashing;
    /**
     * Paints left in the boss explosion. It starts at 40, and each paint that draws the explosion
     * lowers it by one and raises boss.explodeTimer by one.
     */
    private int bossFlashTimer;
    /**
     * Forty entries from -10 to 10, read together with sinTable at the same index as an x/y
     * velocity pair. The values repeat every 32 entries (cosTable[32] equals cosTable[0]), so
     * indexes 0 to 31 form one full turn. The last eight entries repeat 0 to 7, so an index up to
     * 39 stays in range.
     */
    private final int[] cosTable = new int[]{10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2};
    /**
     * Partner of cosTable. Because screen y grows downward, indexes 16 to 32 give sinTable values
     * of 0 or more. Index 16 gives (-10, 0), 24 gives (0, 10) straight down, and 32 gives (10, 0).
     * This is why boss patterns add 16 to an index when they want downward bullets.
     */
    private final int[] sinTable = new int[]{0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10};
    /**
     * Boss frame size per stage, indexed by stage number 1 to 4. Index 0 only pads the arrays so
     * that the stage number can index them directly.
     */
    private final int[] bossWidths = {0, 88, 179, 97, 247};
    private final int[] bossHeights = {0, 71, 60, 126, 127};
    /**
     * Half-extents of the boss hit box per stage, compared with the shot-to-boss distance in
     * pixels by checkBulletHits. hitRangeX also limits how far sideways the laser can hit the
     * boss. For example, stage 2 accepts a shot within 89 px sideways and 13 px vertically of
     * posX, posY.
     */
    private final int[] hitRangeX = {0, 27, 89, 16, 123};
    private final int[] hitRangeY = {0, 27, 13, 30, 3};
    /**
     * Images are static and each load sits behind a null check, so a later canvas reuses what is
     * already decoded. setState swaps titleImage and stageBackground so that only one of the two
     * is held at a time.
     */
    private static Image titleImage;
    private static Image arrowImage;
    private static Image menuImage;
    /**
     * Main-menu selection, from 1 to 6. The values mean 1 stage select, 2 channel confirm, 3 help,
     * 4 about, 5 exit confirm and 6 continue. Item 6 is reachable only while continueAvailable is
     * true, and startNewGame sets it as the selection.
     */
    private int mainMenuItem = 1;
    private static Image shipImage;
    private static Image stageBackground;
    private static Image lifeIcon;
    private static Image bombIcon;
    private static Image optionImage;
    private static Image playerBulletImage;
    private static Image subShotImage;
    /**
     * Laser segment strips, one per weapon level, with widths of 3, 5, 8 and 12 px. Each strip
     * holds two frames side by side, which paintBullets alternates.
     */
    private static Image[] jgImages = new Image[4];
    private static Image lazerHitImage;
    private static Image sa1Image;
    private static Image sa2Image;
    private static Image sa3Image;
    /**
     * Zero until the first bomb. useBomb sets it to 1, and updateCounters then raises it by one
     * each tick. paintWeaponTint and wobbleBullet read its value.
     */
    private int flashTimer = 0;
    private int playerX;
    private int playerY;
    /**
     * Guards drawing of the option pods. Nothing shown here turns it false.
     */
    private boolean optionVisible = true;
    /**
     * Pod positions, recomputed on every paint by paintOptionPods at 7 px to each side and 15 px
     * above the ship. fireOptions and the bullet-blocking test in updateEnemyBullets use whatever
     * the last paint wrote.
     */
    private int[] optionX = new int[2];
    private int[] optionY = new int[2];
    /**
     * Pixels moved per tick for each held direction.
     */
    private int playerSpeed = 3;
    private boolean alive = true;
    /**
     * Counts paints of the death animation. updateCounters respawns the ship once it reaches 40
     * and a life remains.
     */
    private int deathAnimTimer = 0;
    /**
     * Ticks of automatic rise after a (re)spawn. During this time movePlayer ignores the keys.
     */
    private int spawnTimer = 0;
    /**
     * Ships left, including the one in play. The HUD draws lives - 1 icons, and at 0
     * updateGameOver starts its countdown.
     */
    private int lives = 4;
    private int bombs = 3;
    /**
     * Recharge progress toward the next bomb. It grows by 1 per tick and by 3 per key press while
     * bombs is below 3, and a bomb is added at 450.
     */
    private int bombRechargeTimer = 0;
    private int score = 0;
    /**
     * Ticks in which hits are ignored. Respawn sets 60, and bombs and item pickups set 30.
     */
    private int invincibleTimer = 0;
    /**
     * Weapon kind: 0 fires straight shots, 1 fires a spread and 2 fires the laser. pickupItem maps
     * item types 1, 2 and 3 to these.
     */
    private int weaponType;
    /**
     * Weapon strength from 1 to 4. It drops back to 1 on each death.
     */
    private int weaponLevel = 1;
    /**
     * Only its length is read. It sets the 30-slot size that every loop over player shots uses.
     */
    private int[] shotSlots = new int[30];
    /**
     * Shot positions in tenths of a pixel. A shot at pixel (118, 250) is stored as (1180, 2500).
     */
    private int[] shotX = new int[30];
    private int[] shotY = new int[30];
    /**
     * Shot velocity in tenths of a pixel per tick. For example, -80 moves a shot 8 px up each
     * tick.
     */
    private int[] shotVelX = new int[30];
    private int[] shotVelY = new int[30];
    private boolean[] shotActive = new boolean[30];
    /**
     * Shot kinds: 0 straight shot, 1 spread shot, 3, 4 and 5 bomb shots for weapons 0, 1 and 2,
     * and 10 option-pod shot. checkBulletHits and paintBullets also handle 11.
     */
    private int[] shotType = new int[30];
    /**
     * Delay until the next volley. firePlayerWeapon runs when it falls below 0.
     */
    private int fireTimer;
    /**
     * Ticks until the pods fire again. It is reset to 30 after each volley.
     */
    private int optionFireTimer;
    /**
     * Laser length in pixels, measured upward from the ship. firePlayerWeapon resets it to playerY
     * + 40, which reaches past the top of the screen. checkBulletHits then cuts it to the nearest
     * target.
     */
    private int laserReach;
    /**
     * Background scroll position from 0 to 319, advanced once per play tick.
     */
    private int scrollOffset;
    /**
     * Held-direction flags. keyPressed sets them and keyReleased clears them, both only while
     * running.
     */
    private boolean moveUp = false;
    private boolean moveDown = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    private static Image[] enemySprites = new Image[9];
    private static Image bombBlastImage;
    private static Image enemyBlastImage;
    /**
     * Twenty enemy slots held as parallel arrays. A slot is in play while enemyActive is true. A
     * slot can be taken by spawnEnemy only when enemyKind is 0 and its explosion counter has
     * reached 18.
     */
    private boolean[] enemyActive = new boolean[20];
    private int[] enemyKind = new int[20];
    private int[] enemyX = new int[20];
    private int[] enemyY = new int[20];
    /**
     * Per-kind movement step that moveEnemies advances. paintEnemies also uses it to pick the
     * frame for most kinds.
     */
    private int[] enemyPhase = new int[20];
    /**
     * Last per-tick step applied by moveEnemies, in whole pixels.
     */
    private int[] enemyDx = new int[20];
    private int[] enemyDy = new int[20];
    private int[] enemyWidth = new int[20];
    private int[] enemyHeight = new int[20];
    private int[] enemyHp = new int[20];
    private int[] enemyScore = new int[20];
    /**
     * Item dropped on death: 0 is a level-up and 1 to 3 are weapon items. The value 99 matches no
     * case and drops nothing.
     */
    private int[] enemyDrop = new int[20];
    /**
     * Explosion step for a killed enemy. killEnemy sets 0, paintEnemies advances it up to 18, and
     * spawn and reset set 99 so that no explosion is drawn.
     */
    private int[] enemyFlashTimer = new int[20];
    /**
     * Ticks since the enemy spawned, counted by fireEnemyBullets. Several kinds fire at fixed
     * ages.
     */
    private int[] enemyAge = new int[20];
    /**
     * Eight enemy bullet images, one per bullet type. Types 1 to 6 are strips of frames.
     */
    private Image[] enemyBulletImages = new Image[8];
    /**
     * Hundred enemy-bullet slots. Positions are in tenths of a pixel, and velocities are in tenths
     * of a pixel per tick.
     */
    private boolean[] enemyBulletActive = new boolean[100];
    private int[] enemyBulletType = new int[100];
    private int[] enemyBulletX = new int[100];
    private int[] enemyBulletY = new int[100];
    private int[] enemyBulletVelX = new int[100];
    private int[] enemyBulletVelY = new int[100];
    /**
     * Scratch pair that receives each computeAimVector result just before it is passed to
     * addEnemyBullet. Each call replaces the array rather than updating it.
     */
    private int[] aimVector = new int[2];
    /**
     * Ten item slots as parallel arrays, with positions in whole pixels.
     */
    private boolean[] itemActive = new boolean[10];
    private static Image itemImage;
    private int[] itemType = new int[10];
    private int[] itemX = new int[10];
    private int[] itemY = new int[10];
    /**
     * Current drift direction as a keypad-style digit. As the velocities in moveItems show, 8 is
     * up, 2 down, 4 left, 6 right, and 7, 9, 1 and 3 are the diagonals.
     */
    private int[] itemLife = new int[10];
    private int[] itemVelX = new int[10];
    private int[] itemVelY = new int[10];
    /**
     * Steps left in the current direction. moveItems turns to the next direction when it reaches
     * 0.
     */
    private int[] itemState = new int[10];
    private static Image bossBlastImage;
    /**
     * Ticks in state 1. It sequences the two splash images, the batched image loading and the move
     * to the menu.
     */
    private int titleTimer = 0;
    /**
     * Ticks in state 14, the stage loader. It drives the loading bar and the start of play at tick
     * 61.
     */
    private int loadTimer = 0;
    /**
     * Ticks on the main menu since the last selection move. paintTitle uses it to delay the menu
     * strip and to blink the arrows.
     */
    private int menuTimer = 0;
    private static Image netImage;
    private static Image spImage;
    /**
     * Current stage, from 1 to 4. The Boss constructor, the wave schedules and the hit ranges all
     * key on it. It is restored from the record store at start-up.
     */
    private int stage = 1;
    /**
     * False until spawnScheduledEnemies has built this stage's schedule. The first 30-tick call
     * after a reset builds the schedule and spawns nothing.
     */
    private boolean stagePatternLoaded = false;
    /**
     * Wave id for each 30-tick step of the stage. An entry of 0 is a gap.
     */
    private int[] waveSchedule = null;
    /**
     * Next schedule entry. It stops at the last entry.
     */
    private int scheduleIndex;
    /**
     * Raised when the schedule runs out. It makes updateBoss bring in the boss and
     * checkStageEvents add escort waves.
     */
    private boolean bossPending = false;
    /**
     * Guards activateBoss so that the prepared boss is taken only once per stage.
     */
    private boolean bossSpawned = false;
    /**
     * Ticks since lives reached 0. The game-over text shows from 40, and the game returns to the
     * menu at 100.
     */
    private int gameOverTimer = 0;
    /**
     * Set when the boss explosion reaches step 39. It starts the stage-end countdown and the
     * blinking break message.
     */
    private boolean bossDestroyed = false;
    /**
     * Set at loading tick 75 and held aside by togglePause while paused.
     */
    private boolean loadingDone = false;
    /**
     * True while a game can be continued from the main menu as item 6.
     */
    private boolean continueAvailable = false;
    /**
     * Loop condition for run. Clearing it ends the thread before the MIDlet is destroyed.
     */
    public boolean appRunning = true;
    /**
     * Remembers across a pause whether loadingDone was true, so that togglePause can restore it.
     */
    private int pauseToggle = 0;
    // Key sequence on the help screen that toggles infinite lives
    private final int[] cheatCode = {0, KEY_NUM2, KEY_NUM2, KEY_NUM8, KEY_NUM8, KEY_NUM4, KEY_NUM6, KEY_NUM4, KEY_NUM6, KEY_NUM5, 0};
    /**
     * How much of cheatCode has been matched. The value 10 means the whole sequence was entered.
     */
    private int cheatProgress = 0;
    /**
     * When true, onPlayerHit no longer takes lives, and the HUD shows one icon with an infinity
     * mark.
     */
    private boolean infiniteLives = false;
    /**
     * Ticks of blue flashing on the help screen after the cheat toggles.
     */
    private int cheatMessageTimer = 0;
    /**
     * State saved by hideNotify. The value 888 means nothing is saved, so a second hide cannot
     * overwrite the saved state with 88.
     */
    public int savedState = 888;
    /**
     * Last key pressed. paintExitPage reads it to act in state 105, and 8888 is used to mean
     * already handled.
     */
    public int lastKey;
    /**
     * Small system font for the in-game menu and the exit page.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Image drawn centred on the two exit screens. It is reloaded on each of their paints.
     */
    public Image overlayImage;
    /**
     * Row selected on the stage select screen, from 1 to 4. startNewGame copies it into stage.
     */
    public int stageCursor = 1;
    /**
     * Unlock flags. Each one holds its own stage number (1, 2, 3 or 4) once that stage is open,
     * and 0 otherwise. saveProgress and loadProgress store all four.
     */
    public int stage1Cleared = 0;
    public int stage2Cleared = 0;
    public int stage3Cleared = 0;
    public int stage4Cleared = 0;

    /**
     * Sets up the canvas in a fixed order. loadProgress runs first so the saved stage and unlock
     * flags are in place. Then come the fixed 240 by 320 size, the player start at (120, 256) and
     * the splash images. The loop thread starts last, because run begins reading fields at once.
     */
    public BattleCanvas(GameMidlet midlet) {
        loadProgress();
        super.setFullScreenMode(true);
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.midlet = midlet;
        this.random = new Random();
        this.playerX = this.screenWidth / 2;
        this.playerY = (this.screenHeight / 5) * 4;
        // Enters state 1 and loads only the two splash images. Everything else loads in batches
        // while state 1 ticks.
        initStartAssets();
        try {
            // Opens the MIDI resource and hands it to Manager.createPlayer. A MediaException or
            // IOException is only printed, and construction continues.
            musicStream = getClass().getResourceAsStream("/1.mid");
            Manager.createPlayer(musicStream, "audio/midi");
        } catch (MediaException mediaError) {
            System.out.println(mediaError.toString());
        } catch (IOException ioError) {
            System.out.println("2");
        }
        // This thread runs run until appRunning turns false.
        loopThread = new Thread(this);
        loopThread.start();
    }

    /**
     * Prepares the splash state. Every shot slot gets a default upward velocity of -24 tenths per
     * tick. Every enemy explosion counter is set to 99, which is at least 18, so spawnEnemy treats
     * all slots as free. The two splash images load only if an earlier canvas did not leave them
     * in the static fields, and a failure prints a message and leaves them null.
     */
    private void initStartAssets() {
        this.state = 1;
        for (int i = 0; i < this.shotSlots.length; ++i) {
            this.shotVelX[i] = 0;
            this.shotVelY[i] = -24;
        }

        for (int i = 0; i < 20; ++i) {
            this.enemyFlashTimer[i] = 99;
        }

        try {
            if (netImage == null) {
                netImage = Image.createImage("/net.png");
            }

            if (spImage == null) {
                spImage = Image.createImage("/sp.png");
            }
        } catch (Exception e) {
            System.out.println("no photo of net||sp");
        }
    }

    /**
     * Changes state and swaps the two large images so that only one is held. Entering 2 drops the
     * stage background and loads the title image. Entering 8 drops the title image and loads the
     * background for the current stage. Places that assign state directly, such as 15 back to 8 or
     * the moves to 101 and 103, skip this swap, so returning to play from the in-game menu keeps
     * the background already loaded.
     */
    private void setState(int state) {
        switch (state) {
            case 2:
                stageBackground = null;
                // Requests a collection right after the background reference is dropped, before
                // the title image is decoded.
                System.gc();

                try {
                    if (titleImage == null) {
                        titleImage = Image.createImage("/title.png");
                    }
                } catch (Exception e) {
                }
                break;
            case 8:
                titleImage = null;

                try {
                    if (stageBackground == null) {
                        // The file name is built from the stage number, for example /stage3.png. A
                        // failed load leaves stageBackground null and is silently ignored.
                        stageBackground = Image.createImage("/stage" + this.stage + ".png");
                    }
                } catch (Exception e) {
                }
        }

        this.state = state;
    }

    /**
     * Main loop. While appRunning is true, it runs one tick if not paused, then repaints and
     * blocks in serviceRepaints until paint has finished. So updateGame and paint never overlap,
     * and the paint-side collision work always follows that tick's movement. Each pass then sleeps
     * 20 ms, so a tick lasts 20 ms plus the work time.
     */
    public final void run() {
        while (this.appRunning) {
            // Gives other threads, including the one delivering key events, a chance to run before
            // the tick.
            Thread.yield();
            if (this.running) {
                this.updateGame();
            }

            this.repaint();
            this.serviceRepaints();

            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Switches between running and paused. Held move flags are cleared first, because keyReleased
     * ignores releases while paused and a held key would otherwise keep the ship moving after
     * resume. loadingDone is parked in pauseToggle while paused and put back on resume.
     */
    private void togglePause() {
        this.clearMoveKeys();
        if (this.running) {
            if (this.loadingDone) {
                this.pauseToggle = 1;
                this.loadingDone = false;
            }

            this.running = false;
        } else {
            this.running = true;
            if (this.pauseToggle == 1) {
                this.loadingDone = true;
                this.pauseToggle = 0;
            }
        }

    }

    /**
     * Used wherever keyReleased might miss a release: on pause, on hide and on return to the menu.
     */
    private void clearMoveKeys() {
        this.moveUp = false;
        this.moveDown = false;
        this.moveLeft = false;
        this.moveRight = false;
    }

    /**
     * Platform callback when the canvas stops being shown. The first hide copies the current state
     * into savedState, and later hides keep that value while it is not 888. Switching to state 88
     * freezes play, because updateGame has no work for 88, and paints the pause message until
     * keyPressed restores the saved state.
     */
    public final void hideNotify() {
        if (this.savedState == 888) {
            this.savedState = this.state;
        }

        this.state = 88;
        this.clearMoveKeys();
    }

    /**
     * Left empty. Play does not resume on showing; the player has to press a key in state 88.
     */
    public final void showNotify() {
    }

    /**
     * Advances one tick of the active state. States without a case here (menus, confirm screens,
     * stage clear, victory, 88) only react to keys.
     */
    private void updateGame() {
        switch (this.state) {
            case 1:
                // Splash timing: ticks 1 to 9 show the first image, 10 to 19 the second, and 20 to
                // 80 the loading bar while images load. The menu opens at tick 81.
                ++this.titleTimer;
                // From tick 21 the splash images are dropped and loadStageImages runs every tick.
                // It picks its batch from titleTimer, so repeated calls within a window mostly
                // just pass the null checks.
                if (this.titleTimer > 20) {
                    netImage = null;
                    spImage = null;
                    this.loadStageImages();
                }

                // setState(2) also loads the title image if the batch at ticks 21 to 24 did not
                // manage to.
                if (this.titleTimer > 80) {
                    this.setState(2);
                }
                break;
            case 2:
                // Only counts. keyReleased sets it back to 0 on each menu move, which hides the
                // menu strip until it passes 1 again.
                ++this.menuTimer;
                break;
            case 8:
                // Play tick. This state's work runs in a fixed order, and the enemy and collision
                // steps below read positions set by the earlier ones.
                ++this.frameCount;
                // Wraps 319 back to 0, giving 320 positions, one per pixel of screen height.
                // paintScrollingBackground takes it modulo the image height.
                if (this.scrollOffset == 319) {
                    this.scrollOffset = 0;
                } else {
                    ++this.scrollOffset;
                }

                // Order matters here. updateCounters fires and moves shots before paint tests them
                // for hits, movePlayer runs before enemies aim at playerX and playerY, and
                // checkPlayerCollision runs last against the final positions.
                this.updateCounters();
                this.movePlayer();
                this.updateEntities();
                this.updateBoss();
                this.checkStageEvents();
                this.updateItems();
                this.updateGameOver();
                this.checkPlayerCollision();
                // After the boss is destroyed, stageEndTimer counts down from 100 while the break
                // text blinks. At 0 the stage ends.
                if (this.bossDestroyed) {
                    if (this.stageEndTimer > 0) {
                        --this.stageEndTimer;
                    }

                    if (this.stageEndTimer == 0) {
                        // Stages 1 to 3 go to the stage-clear screen and stage 4 goes to victory.
                        // The background is dropped in both cases, since neither screen draws it.
                        if (this.stage < 4) {
                            this.setState(12);
                        } else {
                            this.setState(13);
                        }

                        stageBackground = null;
                    }
                }
                break;
            case 10:
                // Only counts down the help-screen flash started when the cheat toggles.
                if (this.cheatMessageTimer > 0) {
                    --this.cheatMessageTimer;
                }
                break;
            case 14:
                // Stage loader. For ticks 1 to 60 it calls loadBackgroundImage, which returns at
                // once when the image is already held. At tick 61 the ship and the pools are reset
                // and play starts through setState(8).
                ++this.loadTimer;
                if (this.loadTimer > 0 && this.loadTimer <= 60) {
                    this.loadBackgroundImage();
                }

                if (this.loadTimer > 60) {
                    this.resetPlayerState();
                    this.setState(8);
                }
        }

    }

    /**
     * Loads game images in batches keyed on titleTimer, so each tick of the loading bar decodes
     * only a few. Ticks 21 to 24 load the menu images, 25 to 29 the ship and shots, 30 to 34 the
     * HUD, pods and bomb blast, 35 to 44 the bomb shots, 45 to 49 the explosions, 50 to 54 the
     * laser, 55 to 59 the enemy sprites, 65 to 69 the enemy bullets and 70 to 74 the items. The
     * first failing load jumps to the catch, which prints the tick and skips the rest of that
     * tick's batch, and the next tick in the window tries again.
     */
    private void loadStageImages() {
        try {
            if (this.titleTimer > 20 && this.titleTimer < 25) {
                if (titleImage == null) {
                    titleImage = Image.createImage("/title.png");
                }

                if (menuImage == null) {
                    menuImage = Image.createImage("/menu.png");
                }

                if (arrowImage == null) {
                    arrowImage = Image.createImage("/arrow.png");
                }
            }

            if (this.titleTimer >= 25 && this.titleTimer < 30) {
                if (shipImage == null) {
                    shipImage = Image.createImage("/p.png");
                }

                if (playerBulletImage == null) {
                    playerBulletImage = Image.createImage("/tshot.png");
                }

                if (subShotImage == null) {
                    subShotImage = Image.createImage("/subShot.png");
                }
            }

            if (this.titleTimer >= 30 && this.titleTimer < 35) {
                if (lifeIcon == null) {
                    lifeIcon = Image.createImage("/lifeicon.png");
                }

                if (bombIcon == null) {
                    bombIcon = Image.createImage("/bombicon.png");
                }

                if (optionImage == null) {
                    optionImage = Image.createImage("/pg.png");
                }

                if (bombBlastImage == null) {
                    bombBlastImage = Image.createImage("/bomb_p.png");
                }
            }

            if (this.titleTimer >= 35 && this.titleTimer < 40) {
                if (sa1Image == null) {
                    sa1Image = Image.createImage("/sa1.png");
                }

                if (sa2Image == null) {
                    sa2Image = Image.createImage("/sa2.png");
                }
            }

            if (this.titleTimer >= 40 && this.titleTimer < 45 && sa3Image == null) {
                sa3Image = Image.createImage("/sa3.png");
            }

            if (this.titleTimer >= 45 && this.titleTimer < 50) {
                if (enemyBlastImage == null) {
                    enemyBlastImage = Image.createImage("/ebomb2.png");
                }

                if (bossBlastImage == null) {
                    bossBlastImage = Image.createImage("/bomb_boss.png");
                }
            }

            if (this.titleTimer >= 50 && this.titleTimer < 55) {
                for (int i = 0; i < 4; ++i) {
                    if (jgImages[i] == null) {
                        jgImages[i] = Image.createImage("/jg_" + i + ".png");
                    }
                }

                if (lazerHitImage == null) {
                    lazerHitImage = Image.createImage("/lazerHit.png");
                }
            }

            if (this.titleTimer >= 55 && this.titleTimer < 60) {
                // Loads indexes 1 to 8 from /e1.png to /e8.png. paintEnemies draws enemy kind k
                // from index k - 1.
                for (int i = 1; i < 9; ++i) {
                    if (enemySprites[i] == null) {
                        enemySprites[i] = Image.createImage("/e" + i + ".png");
                    }
                }
            }

            if (this.titleTimer >= 65 && this.titleTimer < 70) {
                int i;
                // Enemy coordinates are zeroed in this window as well.
                for (i = 0; i < this.enemyX.length; ++i) {
                    this.enemyX[i] = 0;
                    this.enemyY[i] = 0;
                }

                for (i = 0; i < 8; ++i) {
                    // These eight loads have no null check, so they run again on every tick of the
                    // window.
                    this.enemyBulletImages[i] = Image.createImage("/eshot" + i + ".png");
                }
            }

            if (this.titleTimer >= 70 && this.titleTimer < 75 && itemImage == null) {
                itemImage = Image.createImage("/item.png");
            }

            // loadingDone turns true only on exactly tick 75.
            if (this.titleTimer == 75) {
                this.loadingDone = true;
            }
        } catch (Exception e) {
            System.out.println("no photo");
            logMessage(titleTimer + "");
        }

    }

    /**
     * Loads the current stage's background unless one is already held. A failure leaves the field
     * null, and the next call tries again.
     */
    private void loadBackgroundImage() {
        try {
            if (stageBackground != null) {
                return;
            }

            stageBackground = Image.createImage("/stage" + this.stage + ".png");
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Starts a fresh game. It sets score to 0, lives to 4, bombs to 3 and the weapon to type 0 at
     * level 1, takes stage from stageCursor, and marks a game in progress so that menu item 6
     * offers continue. It then clears the field through resetPlayerState. Callers run
     * releaseStageImages first, so that resetPlayerState builds a Boss for the chosen stage.
     */
    private void startNewGame() {
        mainMenuItem = 6;
        this.continueAvailable = true;
        this.gameStarted = true;
        this.scrollOffset = 0;
        this.stage = this.stageCursor;
        this.score = 0;
        this.lives = 4;
        this.bombs = 3;
        this.optionVisible = true;
        this.weaponType = 0;
        this.weaponLevel = 1;
        this.bossDestroyed = false;
        this.resetPlayerState();
    }

    /**
     * Puts the ship below the screen at (120, 340) with 60 invincible ticks and 20 ticks of
     * automatic rise, rewinds the wave schedule and the boss flags, and frees every shot, enemy,
     * enemy bullet and item slot. A Boss is built only when pendingBoss is null. Because the Boss
     * constructor reads stage, stage must already hold the stage being started.
     */
    private void resetPlayerState() {
        this.bossDestroyed = false;
        this.running = true;
        this.alive = true;
        this.playerX = this.screenWidth / 2;
        // 320 + 20 = 340, which is 20 px below the bottom edge. The spawn rise brings the ship
        // into view.
        this.playerY = this.screenHeight + 20;
        this.moveUp = false;
        this.moveDown = false;
        this.moveLeft = false;
        this.moveRight = false;
        this.deathAnimTimer = 0;
        this.invincibleTimer = 60;
        this.spawnTimer = 20;
        this.stagePatternLoaded = false;
        this.gameOverTimer = 0;
        this.scheduleIndex = 0;
        this.bossPending = false;
        this.bossSpawned = false;
        this.boss = null;
        if (this.pendingBoss == null) {
            this.pendingBoss = new Boss();
        }

        int i;
        for (i = 0; i < 30; ++i) {
            this.shotActive[i] = false;
        }

        for (i = 0; i < 20; ++i) {
            this.enemyActive[i] = false;
            this.enemyKind[i] = 0;
            // Setting 99 means no old explosion is painted in a freed slot, while the slot still
            // counts as free for spawnEnemy.
            this.enemyFlashTimer[i] = 99;
            this.enemyDrop[i] = 99;
        }

        for (i = 0; i < 100; ++i) {
            this.enemyBulletActive[i] = false;
        }

        for (i = 0; i < 10; ++i) {
            this.itemActive[i] = false;
        }

    }

    /**
     * Drops the prepared boss and the stage background. The next resetPlayerState then builds a
     * boss for the new stage, and the next stage load reads that stage's background.
     */
    private void releaseStageImages() {
        this.pendingBoss = null;
        stageBackground = null;
    }

    /**
     * Adds escort waves during the boss fight, keyed on attackFrame. Stage 1 sends wave 6 at frame
     * 100 and stage 2 at frames 100 and 200. Stage 3 sends wave 9 whenever attackFrame % 70 is 1,
     * which is frames 1, 71 and 141 of its 211-frame cycle. Stage 4 adds none. Each wave comes
     * once per cycle, because attackFrame changes every tick once the boss is engaged.
     */
    private void checkStageEvents() {
        if (this.bossPending && this.boss != null && !this.boss.defeated) {
            switch (this.stage) {
                case 1:
                    if (this.boss.attackFrame == 100) {
                        this.spawnWave(6);
                    }
                    break;
                case 2:
                    if (this.boss.attackFrame == 100 || this.boss.attackFrame == 200) {
                        this.spawnWave(6);
                    }
                    break;
                case 3:
                    if (this.boss.attackFrame % 70 == 1) {
                        this.spawnWave(9);
                    }
            }
        }

    }

    /**
     * Body contact with enemies and the boss. An enemy hits if the ship centre is within half its
     * width plus 4 px and half its height plus 6 px. Kinds 3 and 7 are skipped, so they can only
     * hurt through bullets. The boss uses a fixed 27 px box around posX, posY. After the first hit
     * that counts, alive is false, so overlapping several enemies costs only one life.
     */
    private void checkPlayerCollision() {
        int i;
        for (i = 0; i < 20; ++i) {
            if (this.enemyKind[i] != 0 && this.enemyKind[i] != 3 && this.enemyKind[i] != 7 && this.enemyActive[i] && this.alive && Math.abs(this.enemyX[i] - this.playerX) <= this.enemyWidth[i] / 2 + 4 && Math.abs(this.enemyY[i] - this.playerY) <= this.enemyHeight[i] / 2 + 6) {
                this.onPlayerHit();
            }
        }

        if (this.boss != null && this.boss.active && this.alive && Math.abs(this.boss.posX - this.playerX) <= 27 && Math.abs(this.boss.posY - this.playerY) <= 27) {
            this.onPlayerHit();
        }

    }

    /**
     * Per-tick bookkeeping for the ship: respawn, timers, firing, shot movement and bomb recharge.
     */
    private void updateCounters() {
        // Respawns once the death animation has counted 40 paints and a life remains. Bombs refill
        // to 3, the ship gets 60 invincible ticks, and it restarts below the screen to rise for 20
        // ticks. With no lives left it stays dead while updateGameOver counts.
        if (!this.alive && this.deathAnimTimer >= 40 && this.lives > 0) {
            this.alive = true;
            this.deathAnimTimer = 0;
            this.bombs = 3;
            this.invincibleTimer = 60;
            this.spawnTimer = 20;
            this.playerX = this.screenWidth / 2;
            this.playerY = this.screenHeight + 20;
        }

        if (this.spawnTimer > 0) {
            --this.spawnTimer;
        }

        if (this.invincibleTimer > 0) {
            --this.invincibleTimer;
        }

        // The weapon fires when this falls below 0, and firePlayerWeapon resets it. A reset to 5
        // therefore fires every 6th tick, 4 every 5th and 1 every 2nd.
        --this.fireTimer;
        if (this.fireTimer < 0) {
            this.firePlayerWeapon();
        }

        // The pods fire every 30 ticks. Since the counter starts at 0, the first volley goes out
        // on the first play tick. They fire from optionX and optionY as last set by
        // paintOptionPods.
        if (this.optionFireTimer > 0) {
            --this.optionFireTimer;
        }

        if (this.optionFireTimer == 0) {
            this.fireOptions();
            this.optionFireTimer = 30;
        }

        this.updateShots();
        // Bomb recharge. One point accrues per tick, and keyPressed adds 3 per press, while there
        // are fewer than 3 bombs. At 450 points (450 / 30 = 15) a bomb is added and the count
        // restarts. The HUD bar shows bombRechargeTimer / 30, from 0 to 15 px.
        if (this.bombs < 3) {
            ++this.bombRechargeTimer;
        }

        if (this.bombs < 3 && this.bombRechargeTimer / 30 >= 15) {
            ++this.bombs;
            this.bombRechargeTimer = 0;
        }

        // Once a bomb has started it, flashTimer keeps rising every tick. paintWeaponTint shows on
        // its even values below 10, and wobbleBullet flips on multiples of 8.
        if (this.flashTimer > 0) {
            ++this.flashTimer;
        }

    }

    /**
     * Spawns the next scheduled wave every 30 ticks, then moves enemies, lets them fire and moves
     * enemy bullets. Bullets fired this tick therefore already move this tick.
     */
    private void updateEntities() {
        if (this.frameCount % 30 == 0) {
            this.spawnScheduledEnemies();
        }

        this.moveEnemies();
        this.fireEnemyBullets();
        this.moveEnemyBullets();
    }

    /**
     * Brings the boss in, steps it and its attack clock, fires the stage's pattern for the current
     * attackFrame window, and triggers defeat.
     */
    private void updateBoss() {
        // Takes the prepared boss once the schedule has ended. activateBoss acts only the first
        // time, so this test being true again later does nothing.
        if (this.bossPending && this.boss == null && !this.bossDestroyed) {
            this.activateBoss();
        }

        // Drops the boss object after 40 explosion steps. onBossDefeated has already set
        // bossDestroyed at step 39.
        if (this.boss != null && this.boss.explodeTimer >= 40) {
            this.boss = null;
        }

        if (this.bossPending && this.boss != null) {
            // Counts down the stepCounter that pattern 6 sets to 8.
            if (this.boss.stepCounter > 0) {
                boss.stepCounter--;
            }

            this.boss.updateBoss();
            // attackFrame runs from 0 up to cycleLength and then wraps to 0, and only while the
            // boss is engaged, so no pattern fires while the boss descends. Stage 1, with a
            // cycleLength of 140, repeats every 141 ticks.
            if (this.boss.engaged) {
                if (this.boss.attackFrame == this.boss.cycleLength) {
                    this.boss.attackFrame = 0;
                } else {
                    ++this.boss.attackFrame;
                }
            }

            // Pattern timetable per stage by attackFrame window. For stage 2, the first window
            // fires on every 2nd tick and the second on every 3rd, and fireBossPattern thins
            // several patterns further.
            switch (this.stage) {
                case 1:
                    if (this.boss.attackFrame > 0 && this.boss.attackFrame < 20) {
                        this.boss.fireBossPattern(0);
                    } else if (this.boss.attackFrame >= 60 && this.boss.attackFrame < 80) {
                        this.boss.fireBossPattern(1);
                    } else if (this.boss.attackFrame >= 100 && this.boss.attackFrame < 120) {
                        this.boss.fireBossPattern(2);
                    }
                    break;
                case 2:
                    if (this.boss.attackFrame > 0 && this.boss.attackFrame < 40 && this.boss.attackFrame % 2 == 0) {
                        this.boss.fireBossPattern(3);
                    } else if (this.boss.attackFrame >= 60 && this.boss.attackFrame < 80 && this.boss.attackFrame % 3 == 0) {
                        this.boss.fireBossPattern(4);
                    } else if (this.boss.attackFrame >= 120 && this.boss.attackFrame < 180) {
                        this.boss.fireBossPattern(5);
                    }
                    break;
                case 3:
                    if (this.boss.attackFrame > 0 && this.boss.attackFrame < 60) {
                        this.boss.fireBossPattern(6);
                    } else if (this.boss.attackFrame >= 80 && this.boss.attackFrame < 140) {
                        this.boss.fireBossPattern(7);
                    } else if (this.boss.attackFrame >= 150 && this.boss.attackFrame < 200) {
                        this.boss.fireBossPattern(8);
                    }
                    break;
                case 4:
                    if (this.boss.attackFrame >= 0 && this.boss.attackFrame < 20) {
                        this.boss.fireBossPattern(9);
                    } else if (this.boss.attackFrame >= 40 && this.boss.attackFrame < 100) {
                        this.boss.fireBossPattern(10);
                    } else if (this.boss.attackFrame >= 120 && this.boss.attackFrame < 180) {
                        this.boss.fireBossPattern(11);
                    } else if (this.boss.attackFrame >= 200 && this.boss.attackFrame < 260) {
                        this.boss.fireBossPattern(11);
                    } else if (this.boss.attackFrame >= 280 && this.boss.attackFrame < 360) {
                        this.boss.fireBossPattern(10);
                    }
            }

            // Defeat requires health strictly below 0. onBossDefeated is then called every tick
            // until the boss is dropped, which lets it see explodeTimer reach 39.
            if (this.boss.health < 0) {
                this.boss.onBossDefeated();
            }
        }

    }

    /**
     * Moves items before testing pickup, so pickup uses this tick's positions.
     */
    private void updateItems() {
        this.moveItems();
        this.collectItems();
    }

    /**
     * Left empty; this canvas reacts only to keyPressed and keyReleased.
     */
    public final void commandAction(Command command, Displayable screen) {
    }

    /**
     * Handles presses for each state. In state 88 any key code except -999 restores the saved
     * state. Otherwise the code is kept in lastKey for paintExitPage, the splash can be skipped,
     * and the state switch reacts. Every press also speeds up bomb recharge.
     */
    public final void keyPressed(int keyCode) {
        if (this.state == 88) {
            if (keyCode != -999) {
                this.state = this.savedState;
                this.savedState = 888;
            }
        } else {
            this.lastKey = keyCode;
            // During the splash a press jumps ahead: before tick 10 to the second image, and
            // during ticks 11 to 19 to the loading bar. At exactly tick 10 nothing changes.
            if (this.state == 1) {
                if (this.titleTimer < 10) {
                    this.titleTimer = 10;
                } else if (this.titleTimer > 10 && this.titleTimer < 20) {
                    this.titleTimer = 20;
                }
            }

            switch (this.state) {
                // Main menu. Keys -6, -5 and 5 confirm mainMenuItem. Moving the selection is done
                // in keyReleased.
                case 2:
                    switch (keyCode) {
                        case -6:
                        case -5:
                        case KEY_NUM5:
                            // Item 1 opens stage select, items 2 and 5 both open the confirm
                            // screen 101, 3 opens help, 4 opens about, and 6 continues the current
                            // game if there is one. paintExitConfirm and keyPressed state 101 tell
                            // items 2 and 5 apart by mainMenuItem.
                            switch (mainMenuItem) {
                                case 1:
                                    this.setState(106);
                                    break;
                                case 2:
                                    this.state = 101;
                                    break;
                                case 3:
                                    this.setState(10);
                                    break;
                                case 4:
                                    this.setState(3);
                                    break;
                                case 5:
                                    this.state = 101;
                                    break;
                                case 6:
                                    if (this.continueAvailable) {
                                        // Continues through setState(8), so the background that
                                        // was dropped on return to the menu is loaded again.
                                        this.setState(8);
                                    }
                            }
                            break;
                    }
                    break;
                case 3:
                    switch (keyCode) {
                        case -7:
                            this.setState(2);
                            break;
                    }
                    break;
                // Play keys. Only the pause key works regardless of running.
                case 8:
                    switch (keyCode) {
                        // Key -7 pauses and resumes. It is handled even while paused, because this
                        // case does not test running.
                        case -7:
                            System.out.println("dddddddddddd");
                            this.togglePause();
                            break;
                        case -6:
                            // Opens the in-game menu without setState, so the background stays
                            // loaded. Play is frozen, since updateGame only ticks state 8.
                            this.state = 15;
                            break;
                        // Direction keys set held flags only while running. keyReleased clears
                        // them.
                        case -4:
                        case KEY_NUM6:
                            if (this.running) {
                                this.moveRight = true;
                            }
                            break;
                        case -3:
                        case KEY_NUM4:
                            if (this.running) {
                                this.moveLeft = true;
                            }
                            break;
                        case -2:
                        case KEY_NUM8:
                            if (this.running) {
                                this.moveDown = true;
                            }
                            break;
                        case -1:
                        case KEY_NUM2:
                            if (this.running) {
                                this.moveUp = true;
                            }
                            break;
                        // Key 0 drops a bomb, and useBomb checks bombs and alive itself.
                        case KEY_NUM0:
                            if (this.running) {
                                this.useBomb();
                            }
                    }
                    break;
                // Leaving help returns to the in-game menu during a game, or to the main menu
                // otherwise.
                case 10:
                    switch (keyCode) {
                        case -7:
                            if (this.gameStarted) {
                                this.state = 15;
                            } else {
                                this.setState(2);
                            }
                            break;
                    }
                    break;
                // Key -6 on the stage-clear screen starts the next stage. stage is raised, the
                // flag for the new stage is set, progress is saved, and the stage loader (state
                // 14) starts from loadTimer 0. The stage >= 4 branch goes straight to victory.
                case 12:
                    switch (keyCode) {
                        case -6:
                            if (this.stage >= 4) {
                                this.setState(13);
                            } else {
                                ++this.stage;
                                this.stage1Cleared = 1;
                                // Each flag takes its own stage number. For example, reaching
                                // stage 3 sets stage3Cleared to 3, which paintStageSelect and
                                // state 106 test for.
                                if (this.stage1Cleared == 1 && this.stage == 2) {
                                    this.stage2Cleared = 2;
                                }

                                if (this.stage2Cleared == 2 && this.stage == 3) {
                                    this.stage3Cleared = 3;
                                }

                                if (this.stage3Cleared == 3 && this.stage == 4) {
                                    this.stage4Cleared = 4;
                                }

                                this.saveProgress();
                                this.loadTimer = 0;
                                this.setState(14);
                            }
                    }
                    break;
                // Leaving victory ends the game in progress, so the continue item disappears.
                case 13:
                    switch (keyCode) {
                        case -6:
                            mainMenuItem = 1;
                            this.setState(2);
                            this.continueAvailable = false;
                            this.gameStarted = false;
                    }
                    break;
                // In-game menu. Key -7 resumes at once, -6 or -5 acts on menuIndex, and -1 and -2
                // move the selection with wrap-around.
                case 15:
                    switch (keyCode) {
                        case -7:
                            this.state = 8;
                            break;
                        case -6:
                        case -5:
                            switch (this.menuIndex) {
                                case 0:
                                    this.state = 8;
                                    break;
                                case 1:
                                    this.setState(10);
                                    break;
                                case 2:
                                    // Return to the menu goes through the confirm screen 103. It
                                    // is set directly, so the stage background stays loaded until
                                    // the confirm.
                                    this.state = 103;
                            }
                            break;
                        case -2:
                            ++this.menuIndex;
                            if (this.menuIndex > this.menuItems.length - 1) {
                                this.menuIndex = 0;
                            }
                            break;
                        case -1:
                            --this.menuIndex;
                            if (this.menuIndex < 0) {
                                this.menuIndex = this.menuItems.length - 1;
                            }
                    }
                    break;
                // Key -7 accepts: for menu item 2 it opens homeUrl and shuts down, and otherwise
                // it shows the exit page. Key -6 returns to the menu. lastKey becomes 8888, so
                // paintExitPage does not also treat the -7 just pressed as its own exit key.
                case 101:
                    switch (keyCode) {
                        case -7:
                            if (mainMenuItem == 2) {
                                try {
                                    // platformRequest comes first. If anything here throws, the
                                    // loop keeps running and the stack trace is printed.
                                    GameMidlet.instance.platformRequest(this.homeUrl);
                                    this.appRunning = false;
                                    this.midlet.destroyApp(false);
                                    this.midlet.notifyDestroyed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                this.state = 105;
                                this.lastKey = 8888;
                            }
                            break;
                        case -6:
                            this.state = 2;
                            this.lastKey = 8888;
                    }
                    break;
                // Key -6 confirms. gameStarted is cleared and the menu opens, but only while
                // running is true. Once the game-over text has shown (gameOverTimer >= 40),
                // continue is also withdrawn. Key -7 goes back to the in-game menu.
                case 103:
                    switch (keyCode) {
                        case -7:
                            this.state = 15;
                            break;
                        case -6:
                            this.gameStarted = false;
                            if (this.gameOverTimer >= 40) {
                                mainMenuItem = 1;
                                if (this.running) {
                                    this.setState(2);
                                }

                                this.continueAvailable = false;
                            } else if (this.running) {
                                this.clearMoveKeys();
                                this.setState(2);
                            }
                    }
                    break;
                // Stage select. Key -7 goes back to the menu. Confirm starts a new game at
                // stageCursor if that stage is unlocked; stage 1 always is, since its flag is set
                // just before the test. Up and down move the cursor from 1 to 4 with wrap-around.
                case 106:
                    switch (keyCode) {
                        case -7:
                            this.setState(2);
                            break;
                        case -6:
                        case -5:
                        case KEY_NUM5:
                            if (this.stageCursor == 1) {
                                this.stage1Cleared = 1;
                                if (this.stage1Cleared == 1) {
                                    // releaseStageImages must come before startNewGame, because
                                    // resetPlayerState only builds a Boss when pendingBoss is
                                    // null.
                                    this.releaseStageImages();
                                    this.startNewGame();
                                    this.loadTimer = 0;
                                    this.setState(14);
                                    System.gc();
                                }
                            } else if (this.stageCursor == 2) {
                                if (this.stage2Cleared == 2) {
                                    this.releaseStageImages();
                                    this.startNewGame();
                                    // startNewGame has already copied stageCursor into stage, so
                                    // this sets the same value again.
                                    this.stage = 2;
                                    this.loadTimer = 0;
                                    this.setState(14);
                                    System.gc();
                                }
                            } else if (this.stageCursor == 3) {
                                if (this.stage3Cleared == 3) {
                                    this.releaseStageImages();
                                    this.startNewGame();
                                    this.stage = 3;
                                    this.loadTimer = 0;
                                    this.setState(14);
                                    System.gc();
                                }
                            } else if (this.stageCursor == 4 && this.stage4Cleared == 4) {
                                this.releaseStageImages();
                                this.startNewGame();
                                this.stage = 4;
                                this.loadTimer = 0;
                                this.setState(14);
                                System.gc();
                            }
                            break;
                        case -2:
                        case KEY_NUM8:
                            // Down moves 1 to 2 to 3 to 4 and then back to 1. The move flag is
                            // cleared because the same keys steer the ship in play.
                            if (this.stageCursor >= 1 && this.stageCursor <= 3) {
                                ++this.stageCursor;
                            } else {
                                this.stageCursor = 1;
                            }

                            this.moveDown = false;
                            break;
                        case -1:
                        case KEY_NUM2:
                            if (this.stageCursor >= 2 && this.stageCursor <= 4) {
                                --this.stageCursor;
                            } else {
                                this.stageCursor = 4;
                            }

                            this.moveUp = false;
                    }
            }

            // Any press speeds up bomb recharge by 3 ticks, in every state except 88, including
            // menus.
            if (this.bombs < 3) {
                this.bombRechargeTimer += 3;
            }

        }
    }

    /**
     * Handles releases: menu navigation in state 2, clearing move flags in state 8 (only while
     * running, which is why togglePause clears them itself), and cheat entry in state 10.
     */
    public final void keyReleased(int keyCode) {
        switch (this.state) {
            case 2:
                switch (keyCode) {
                    case -4:
                    case KEY_NUM6:
                        // Right moves 1 through 5, then to 6 if a game can be continued and back
                        // to 1 otherwise. From 6 it goes back to 1.
                        if (mainMenuItem == 5) {
                            if (this.continueAvailable) {
                                mainMenuItem = 6;
                            } else {
                                mainMenuItem = 1;
                            }
                        } else if (mainMenuItem == 6) {
                            mainMenuItem = 1;
                        } else {
                            ++mainMenuItem;
                        }

                        this.menuTimer = 0;
                        break;
                    case -3:
                    case KEY_NUM4:
                        // Left is the reverse. From 1 it goes to 6 or 5 depending on
                        // continueAvailable, and otherwise one step down.
                        if (mainMenuItem == 1) {
                            if (this.continueAvailable) {
                                mainMenuItem = 6;
                            } else {
                                mainMenuItem = 5;
                            }
                        } else {
                            --mainMenuItem;
                        }

                        this.menuTimer = 0;
                        return;
                }
                break;
            case 8:
                if (this.running) {
                    switch (keyCode) {
                        case -4:
                        case KEY_NUM6:
                            this.moveRight = false;
                            break;
                        case -3:
                        case KEY_NUM4:
                            this.moveLeft = false;
                            return;
                        case -2:
                        case KEY_NUM8:
                            this.moveDown = false;
                            return;
                        case -1:
                        case KEY_NUM2:
                            this.moveUp = false;
                    }
                }
                break;
            case 10:
                // Cheat entry on the help screen, checked against cheatCode from index 1. When
                // progress is 0, a press of 2 first sets it to 1, so the comparison below moves it
                // to 2 on the same press. Any mismatch restarts at 0. The nine releases 2, 2, 8,
                // 8, 4, 6, 4, 6, 5 bring progress to 10. Once infinite lives is on, this block is
                // skipped entirely.
                if (!this.infiniteLives) {
                    switch (keyCode) {
                        case KEY_NUM2:
                            if (this.cheatProgress == 0) {
                                this.cheatProgress = 1;
                            }
                            break;
                    }

                    if (this.cheatCode[this.cheatProgress] == keyCode) {
                        ++this.cheatProgress;
                    } else {
                        this.cheatProgress = 0;
                    }

                    // Progress above 9 turns infinite lives on and starts a 20-tick blue flash on
                    // the help screen.
                    if (this.cheatProgress > 9) {
                        if (!this.infiniteLives) {
                            this.infiniteLives = true;
                        } else {
                            this.infiniteLives = false;
                        }

                        this.cheatMessageTimer = 20;
                    }
                }
        }

    }

    /**
     * Called by the platform in answer to repaint. All drawing, and the game logic that runs
     * during drawing, goes through renderFrame.
     */
    public final void paint(Graphics graphics) {
        this.renderFrame(graphics);
    }

    /**
     * While paused, only the pause banner is drawn and no paint-side logic runs. Otherwise the
     * screen is cleared to dark blue and the state picks the painter. State 15 is drawn inline:
     * the three entries in white, then the selected one again in red.
     */
    private void renderFrame(Graphics graphics) {
        System.out.println("mainFlag =" + this.state);
        if (!this.running) {
            this.paintPauseScreen(graphics);
        } else {
            this.clearScreen(graphics);
            switch (this.state) {
                case 1:
                    this.paintLoading(graphics);
                    break;
                case 2:
                    this.paintTitle(graphics);
                    break;
                case 3:
                    this.paintAbout(graphics);
                    break;
                case 8:
                    this.paintPlaying(graphics);
                    break;
                case 10:
                    this.paintControlsHelp(graphics);
                    break;
                case 12:
                    this.paintStageClear(graphics);
                    break;
                case 13:
                    this.paintVictory(graphics);
                    break;
                case 14:
                    this.paintStageIntro(graphics);
                    break;
                case 15:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(16777215);
                    graphics.setFont(smallFont);

                    int i;
                    for (i = 0; i < this.menuItems.length; ++i) {
                        graphics.drawString(this.menuItems[i], this.screenWidth / 2 - 30, this.screenHeight / 2 - 70 + i * 30, 0);
                    }

                    for (i = 0; i < this.menuItems.length; ++i) {
                        graphics.setColor(16711680);
                        graphics.drawString(this.menuItems[this.menuIndex], this.screenWidth / 2 - 30, this.screenHeight / 2 - 70 + this.menuIndex * 30, 0);
                    }

                    graphics.setColor(16777215);
                    // Anchor 36 is BOTTOM | LEFT, so the two soft-key labels sit in the bottom
                    // corners.
                    graphics.drawString("确定", 5, this.screenHeight - 10, 36);
                    graphics.drawString("返回", this.screenWidth - 40, this.screenHeight - 10, 36);
                    break;
                case 88:
                    this.paintPauseMessage(graphics);
                    break;
                case 101:
                    this.paintExitConfirm(graphics, this.screenWidth, this.screenHeight);
                    break;
                case 103:
                    this.paintReturnConfirm(graphics);
                    break;
                case 105:
                    this.paintExitPage(graphics, this.screenWidth, this.screenHeight);
                    break;
                case 106:
                    this.paintStageSelect(graphics);
            }

        }
    }

    /**
     * Draws the splash images, then the loading bar from titleTimer. The bar is (titleTimer - 20)
     * * 2 px wide, because the shift binds after the subtraction. For example, tick 45 fills 50 px
     * of the 102 by 10 frame.
     */
    private void paintLoading(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.screenWidth + 2, this.screenHeight + 2);
        if (this.titleTimer < 10) {
            graphics.drawImage(netImage, this.screenWidth / 2, this.screenHeight / 2, 3);
        } else if (this.titleTimer >= 10 && this.titleTimer < 20) {
            graphics.drawImage(spImage, this.screenWidth / 2, this.screenHeight / 2, 3);
        } else if (this.titleTimer >= 20 && this.titleTimer < 80) {
            graphics.setColor(65280);
            graphics.drawRect(this.screenWidth / 2 - 50 - 1, this.screenHeight / 2 + 30 - 1, 102, 10);
            graphics.setColor(255, 168, 0);
            graphics.fillRect(this.screenWidth / 2 - 50, this.screenHeight / 2 + 30, this.titleTimer - 20 << 1, 8);
        } else if (this.titleTimer >= 80 && this.titleTimer < 90) {
            graphics.setColor(65280);
            graphics.drawRect(this.screenWidth / 2 - 50 - 1, this.screenHeight / 2 + 30 - 1, 102, 10);
            graphics.setColor(255, 168, 0);
            graphics.fillRect(this.screenWidth / 2 - 50, this.screenHeight / 2 + 30, 100, 8);
        }

    }

    /**
     * Draws the title picture and the menu. menuImage is a vertical strip of 13-px rows. The clip
     * shows one row at getHeight() - 39, and the image is raised by 13 * (mainMenuItem + 2), so
     * item k shows the row that starts 13 * (k - 1) px down: item 1 shows row 0 and item 3 the row
     * at 26. The arrows show for three ticks out of every six.
     */
    private void paintTitle(Graphics graphics) {
        graphics.drawImage(titleImage, 0, 0, 20);
        if (this.menuTimer > 1) {
            graphics.setClip(100, this.getHeight() - 39, 53, 13);
            graphics.drawImage(menuImage, 100, this.getHeight() - 13 * (mainMenuItem + 2), 20);
        }

        if (this.menuTimer % 6 < 3) {
            // The left arrow shows image columns 0 to 7. The right arrow draws the same image at x
            // 150 but clips from x 157, so it shows columns 7 to 14.
            graphics.setClip(90, this.getHeight() - 39, 8, 13);
            graphics.drawImage(arrowImage, 90, this.getHeight() - 39, 20);
            graphics.setClip(157, this.getHeight() - 39, 8, 13);
            graphics.drawImage(arrowImage, 150, this.getHeight() - 39, 20);
        }

        // Every painter resets the clip to the full screen after clipping, because the next
        // painter assumes it.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Paints a play frame back to front, and also advances state that changes only while painting:
     * the boss explosion counters, deathAnimTimer and, through paintBullets, paintEnemies and
     * paintEnemyBullets, the shot and bullet hits and the enemy explosions. paintOptionPods runs
     * before paintEnemyBullets, so the pods block bullets at this frame's ship position.
     */
    private void paintPlaying(Graphics graphics) {
        this.paintScrollingBackground(graphics);
        // After a bomb, flashTimer values 2, 4, 6 and 8 flood the screen in the weapon's colour.
        if (this.flashTimer > 0 && this.flashTimer < 10 && this.flashTimer % 2 == 0) {
            this.paintWeaponTint(graphics);
        }

        if (this.boss != null) {
            this.boss.paintBoss(graphics);
            // The boss explosion steps once per paint for 40 paints. onBossDefeated watches
            // explodeTimer to end the stage.
            if (this.bossFlashing && this.bossFlashTimer > 0) {
                this.boss.paintBossExplosion(graphics);
                ++this.boss.explodeTimer;
                --this.bossFlashTimer;
            }
        }

        this.paintEnemies(graphics);
        this.paintItems(graphics);
        this.paintBullets(graphics);
        this.paintPlayer(graphics);
        // deathAnimTimer counts these paints, and updateCounters respawns the ship when it reaches
        // 40.
        if (!this.alive && this.deathAnimTimer < 40) {
            this.paintDeathAnimation(graphics);
            ++this.deathAnimTimer;
        }

        this.paintOptionPods(graphics);
        this.paintEnemyBullets(graphics);
        // This draws the explosion from health 0 on, one point earlier than the defeat test in
        // updateBoss, which needs health below 0.
        if (this.boss != null && this.boss.health <= 0) {
            this.boss.paintBossExplosion(graphics);
        }

        this.paintHud(graphics);
        this.paintGameOver(graphics);
        this.paintBreakText(graphics);
    }

    /**
     * Loading bar for state 14. It grows 2 px per tick up to tick 50, where it is full at 100 px,
     * and stays full until play starts at tick 61.
     */
    private void paintStageIntro(Graphics graphics) {
        if (this.loadTimer <= 50 && this.loadTimer >= 0) {
            graphics.setColor(16777215);
            graphics.fillRect(-1, -1, this.screenWidth + 2, this.screenHeight + 2);
            graphics.setColor(65280);
            graphics.drawRect(this.screenWidth / 2 - 50 - 1, this.screenHeight / 2 + 30 - 1, 102, 10);
            graphics.setColor(255, 168, 0);
            graphics.fillRect(this.screenWidth / 2 - 50, this.screenHeight / 2 + 30, this.loadTimer << 1, 8);
        } else {
            graphics.setColor(16777215);
            graphics.fillRect(-1, -1, this.screenWidth + 2, this.screenHeight + 2);
            graphics.setColor(65280);
            graphics.drawRect(this.screenWidth / 2 - 50 - 1, this.screenHeight / 2 + 30 - 1, 102, 10);
            graphics.setColor(255, 168, 0);
            graphics.fillRect(this.screenWidth / 2 - 50, this.screenHeight / 2 + 30, 100, 8);
        }

    }

    /**
     * Drawn instead of the play frame while paused. Only a 55-px band across the middle is filled.
     */
    private void paintPauseScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, this.screenHeight / 2 - 25, this.screenWidth, 55);
        drawText("游戏暂停", this.screenWidth / 2, this.screenHeight / 2, 33, graphics);
        drawText("按右软键返回", this.screenWidth / 2, this.screenHeight / 2 + 5, 17, graphics);
    }

    /**
     * Help text. While cheatMessageTimer is even and above 0, the screen is filled blue (colour
     * 255) to show that the cheat toggled. The infinite-lives line is drawn at y 113.
     */
    private void paintControlsHelp(Graphics graphics) {
        this.clearScreen(graphics);
        if (this.cheatMessageTimer > 0 && this.cheatMessageTimer % 2 == 0) {
            graphics.setColor(255);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }

        drawText("操作方法", this.screenWidth / 2, 11, 17, graphics);
        drawText("2或上：向上移动", this.screenWidth / 2, 33, 17, graphics);
        drawText("8或下：向下移动", this.screenWidth / 2, 54, 17, graphics);
        drawText("4或左：向左移动", this.screenWidth / 2, 75, 17, graphics);
        drawText("6或右：向右移动", this.screenWidth / 2, 96, 17, graphics);
        drawText("0:放炸弹,左软键", this.screenWidth / 2, 120, 17, graphics);
        drawText(":呼出菜单/确定", this.screenWidth / 2, 142, 17, graphics);
        drawText("右软键:暂停/返回", this.screenWidth / 2, 164, 17, graphics);
        if (this.infiniteLives) {
            drawText("生命无限：开启", this.screenWidth / 2, 113, 17, graphics);
        }

        drawText("返回", this.screenWidth - 1, this.screenHeight - 1, 40, graphics);
    }

    /**
     * Static about screen, drawn over the dark-blue clear from renderFrame.
     */
    private void paintAbout(Graphics graphics) {
        drawText("关于", this.screenWidth / 2, 11, 17, graphics);
        drawText("发行:星河游戏", this.screenWidth / 2, 40, 17, graphics);
        drawText("客服电话：", this.screenWidth / 2, 64, 17, graphics);
        drawText("010-00000000", this.screenWidth / 2, 88, 17, graphics);
        drawText("客服信箱：", this.screenWidth / 2, 112, 17, graphics);
        drawText("service@publisher.example", this.screenWidth / 2, 136, 17, graphics);
        drawText("返回", this.screenWidth - 1, this.screenHeight - 1, 40, graphics);
    }

    private void paintStageClear(Graphics graphics) {
        this.clearScreen(graphics);
        drawText("任务完成", this.screenWidth / 2, this.screenHeight / 2, 33, graphics);
        drawText("进入下一关", this.screenWidth / 2, this.screenHeight / 2 + 5, 17, graphics);
        drawText("确定", 1, this.screenHeight - 1, 36, graphics);
    }

    private void paintVictory(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        drawText("恭喜您通过所有关卡", this.screenWidth / 2, this.screenHeight / 2, 33, graphics);
        drawText("确认", 1, this.screenHeight - 1, 36, graphics);
    }

    /**
     * Fills one pixel past each edge with dark blue (16, 32, 64).
     */
    private void clearScreen(Graphics graphics) {
        graphics.setColor(16, 32, 64);
        graphics.fillRect(-1, -1, this.screenWidth + 2, this.screenHeight + 2);
    }

    /**
     * During boss explosion steps 21 to 39, while the boss is inactive, the whole screen flashes:
     * white when explodeTimer % 4 is 2 or 3, black when it is 0 or 1. Otherwise the stage image is
     * tiled vertically, offset by scrollOffset so it moves down one pixel per tick.
     */
    private void paintScrollingBackground(Graphics graphics) {
        if (this.boss != null && !this.boss.active && this.boss.explodeTimer > 20 && this.boss.explodeTimer < 40) {
            if (this.boss.explodeTimer % 4 != 0 && this.boss.explodeTimer % 4 != 1) {
                graphics.setColor(255, 255, 255);
            } else {
                graphics.setColor(0, 0, 0);
            }

            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        } else {
            // The first copy is placed so its bottom edge meets the copy drawn at scrollOffset.
            // The loop then adds screenWidth / imageHeight + 2 copies. For example, an image
            // height of 320 and a scrollOffset of 100 give copies at y -220, 100 and 420.
            graphics.drawImage(stageBackground, 0, 0 - (stageBackground.getHeight() - this.scrollOffset % stageBackground.getHeight()), 20);

            for (int i = 0; i < this.screenWidth / stageBackground.getHeight() + 2; ++i) {
                graphics.drawImage(stageBackground, 0, this.scrollOffset % stageBackground.getHeight() + stageBackground.getHeight() * i, 20);
            }
        }

    }

    /**
     * Shown from 40 ticks into the game-over count, alternating white and red every two ticks.
     */
    private void paintGameOver(Graphics graphics) {
        if (this.gameOverTimer >= 40) {
            if (this.frameCount % 4 < 2) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(16711680);
            }

            graphics.drawString("游戏结束", this.screenWidth / 2, this.screenHeight / 2, 17);
        }

    }

    /**
     * With no lives left, counts 100 ticks, then returns to the main menu, withdraws continue and
     * drops the prepared boss and the background. Because respawn needs lives above 0, the ship
     * stays dead during the count.
     */
    private void updateGameOver() {
        if (this.lives == 0) {
            if (this.gameOverTimer >= 100) {
                mainMenuItem = 1;
                this.setState(2);
                this.continueAvailable = false;
                this.gameStarted = false;
                this.releaseStageImages();
                return;
            }

            ++this.gameOverTimer;
        }

    }

    /**
     * Blinks the break message (two ticks on, two off) from the moment the boss is destroyed until
     * the stage ends.
     */
    private void paintBreakText(Graphics graphics) {
        if (this.bossDestroyed && this.frameCount % 4 < 2) {
            graphics.drawString("击   破!", this.screenWidth / 2, this.screenHeight / 2 - 15, 17);
        }

    }

    /**
     * The ship image is a strip of three 19-px frames, drawn centred (anchor 3) through a 19 by 19
     * clip around the ship. Drawing it 19 px to the right shows the first frame while moving left,
     * 19 px to the left shows the third while moving right, and centred shows the middle frame.
     * While invincible, the ship is drawn only when invincibleTimer % 4 is 0, so it shows one tick
     * in four.
     */
    private void paintPlayer(Graphics graphics) {
        graphics.setClip(this.playerX - 9, this.playerY - 9, 19, 19);
        if (this.alive) {
            if (this.invincibleTimer > 0 && this.invincibleTimer % 4 == 0) {
                if (this.moveLeft) {
                    graphics.drawImage(shipImage, this.playerX + 19, this.playerY, 3);
                } else if (this.moveRight) {
                    graphics.drawImage(shipImage, this.playerX - 19, this.playerY, 3);
                } else {
                    graphics.drawImage(shipImage, this.playerX, this.playerY, 3);
                }
            } else if (this.invincibleTimer <= 0) {
                if (this.moveLeft) {
                    graphics.drawImage(shipImage, this.playerX + 19, this.playerY, 3);
                } else if (this.moveRight) {
                    graphics.drawImage(shipImage, this.playerX - 19, this.playerY, 3);
                } else {
                    graphics.drawImage(shipImage, this.playerX, this.playerY, 3);
                }
            }
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (!this.alive) {
            this.paintDeathAnimation(graphics);
        }

    }

    /**
     * During spawnTimer the ship rises 4 px per tick whatever the keys say. After that, held
     * directions move it 3 px, held near x 3 to 237 and y 7 to 313. A step can pass a limit by up
     * to 2 px before the next tick sets it back. For example, the spawn rise starts at y 340 and,
     * since updateCounters has already taken one off spawnTimer, moves 19 times to y 264.
     */
    private void movePlayer() {
        if (this.spawnTimer > 0) {
            this.playerY -= 4;
        }

        if (this.alive && this.spawnTimer <= 0) {
            if (this.moveUp) {
                if (this.playerY <= 7) {
                    this.playerY = 7;
                } else {
                    this.playerY -= this.playerSpeed;
                }
            }

            if (this.moveDown) {
                if (this.playerY >= this.screenHeight - 7) {
                    this.playerY = this.screenHeight - 7;
                } else {
                    this.playerY += this.playerSpeed;
                }
            }

            if (this.moveLeft) {
                if (this.playerX <= 3) {
                    this.playerX = 3;
                } else {
                    this.playerX -= this.playerSpeed;
                }
            }

            if (this.moveRight) {
                if (this.playerX >= this.screenWidth - 3) {
                    this.playerX = this.screenWidth - 3;
                } else {
                    this.playerX += this.playerSpeed;
                }
            }

        }
    }

    /**
     * Recomputes both pod positions on every paint, whether the ship is alive or not, then draws
     * the pods only when it is. optionImage holds three 13-px frames, chosen by movement the same
     * way as the ship's.
     */
    private void paintOptionPods(Graphics graphics) {
        this.optionX[0] = this.playerX - 7;
        this.optionY[0] = this.playerY - 15;
        this.optionX[1] = this.playerX + 7;
        this.optionY[1] = this.playerY - 15;
        if (this.alive && this.optionVisible) {
            graphics.setClip(this.optionX[0] - 6, this.optionY[0] - 4, 13, 9);
            if (this.moveLeft) {
                graphics.drawImage(optionImage, this.optionX[0] + 13, this.optionY[0], 3);
            } else if (this.moveRight) {
                graphics.drawImage(optionImage, this.optionX[0] - 13, this.optionY[0], 3);
            } else {
                graphics.drawImage(optionImage, this.optionX[0], this.optionY[0], 3);
            }

            graphics.setClip(this.optionX[1] - 6, this.optionY[1] - 4, 13, 9);
            if (this.moveLeft) {
                graphics.drawImage(optionImage, this.optionX[1] + 13, this.optionY[1], 3);
            } else if (this.moveRight) {
                graphics.drawImage(optionImage, this.optionX[1] - 13, this.optionY[1], 3);
            } else {
                graphics.drawImage(optionImage, this.optionX[1], this.optionY[1], 3);
            }
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * HUD. It draws lives - 1 ship icons from x 2, or one icon with an infinity mark when infinite
     * lives is on. Bomb icons start at mid-screen every 17 px, followed by the recharge bar in the
     * next bomb's place. Score is drawn top-left and stage top-right (anchor 24 is TOP | RIGHT).
     * For example, 2 bombs with a recharge count of 225 draw a 7-px bar starting at x 155.
     */
    private void paintHud(Graphics graphics) {
        int i;
        if (!this.infiniteLives) {
            for (i = 0; i < this.lives - 1; ++i) {
                graphics.drawImage(lifeIcon, 2 + i * 10, this.screenHeight, 36);
            }
        } else {
            graphics.drawImage(lifeIcon, 2, this.screenHeight, 36);
            graphics.setColor(16777215);
            graphics.drawString("∞", 12, this.screenHeight + 7, 36);
        }

        for (i = 0; i < this.bombs; ++i) {
            graphics.drawImage(bombIcon, this.screenWidth / 2 + i * 17, this.screenHeight, 36);
        }

        if (this.bombs < 3) {
            graphics.setColor(255, 255, 255);
            graphics.drawRect(this.screenWidth / 2 + this.bombs * 17, this.screenHeight - 7, 17, 6);
            graphics.setColor(200, 200, 0);
            graphics.fillRect(this.screenWidth / 2 + this.bombs * 17 + 1, this.screenHeight - 6, this.bombRechargeTimer / 30, 5);
        }

        graphics.setColor(255, 255, 255);
        graphics.drawString(this.score + "", 2, 0, 20);
        graphics.drawString("第 " + this.stage + " 关", this.screenWidth, 0, 24);
    }

    /**
     * Draws one step of a seven-frame explosion strip of 41 by 30 px frames, each frame held for
     * three steps (frame % 21). The frame is chosen by shifting the strip left by 41 * n under a
     * one-frame clip; step 10 shows frame 3, at offset -123.
     */
    public final void paintBombBlast(Graphics graphics, int frame, int x, int y) {
        graphics.setClip(x - 20, y - 15, 41, 30);
        if (frame % 21 < 3) {
            graphics.drawImage(bombBlastImage, x - 20, y - 15, 20);
        } else if (frame % 21 < 6) {
            graphics.drawImage(bombBlastImage, x - 20 - 41, y - 15, 20);
        } else if (frame % 21 < 9) {
            graphics.drawImage(bombBlastImage, x - 20 - 82, y - 15, 20);
        } else if (frame % 21 < 12) {
            graphics.drawImage(bombBlastImage, x - 20 - 123, y - 15, 20);
        } else if (frame % 21 < 15) {
            graphics.drawImage(bombBlastImage, x - 20 - 164, y - 15, 20);
        } else if (frame % 21 < 18) {
            graphics.drawImage(bombBlastImage, x - 20 - 205, y - 15, 20);
        } else if (frame % 21 < 21) {
            graphics.drawImage(bombBlastImage, x - 20 - 246, y - 15, 20);
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Same technique with six 30 by 38 frames on an 18-step cycle. killEnemy starts it at step 0,
     * and paintEnemies stops calling it at 18.
     */
    private void paintEnemyBlast(Graphics graphics, int frame, int x, int y) {
        graphics.setClip(x - 15, y - 19, 30, 38);
        if (frame % 18 < 3) {
            graphics.drawImage(enemyBlastImage, x - 15, y - 19, 20);
        } else if (frame % 18 < 6) {
            graphics.drawImage(enemyBlastImage, x - 15 - 30, y - 19, 20);
        } else if (frame % 18 < 9) {
            graphics.drawImage(enemyBlastImage, x - 15 - 60, y - 19, 20);
        } else if (frame % 18 < 12) {
            graphics.drawImage(enemyBlastImage, x - 15 - 90, y - 19, 20);
        } else if (frame % 18 < 15) {
            graphics.drawImage(enemyBlastImage, x - 15 - 120, y - 19, 20);
        } else if (frame % 18 < 18) {
            graphics.drawImage(enemyBlastImage, x - 15 - 150, y - 19, 20);
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Same technique with six 35 by 54 frames on an 18-step cycle, used for the first 20 steps of
     * the boss explosion.
     */
    public final void paintBossBlast(Graphics graphics, int frame, int x, int y) {
        graphics.setClip(x - 17, y - 27, 35, 54);
        if (frame % 18 < 3) {
            graphics.drawImage(bossBlastImage, x - 17, y - 27, 20);
        } else if (frame % 18 < 6) {
            graphics.drawImage(bossBlastImage, x - 17 - 35, y - 27, 20);
        } else if (frame % 18 < 9) {
            graphics.drawImage(bossBlastImage, x - 17 - 70, y - 27, 20);
        } else if (frame % 18 < 12) {
            graphics.drawImage(bossBlastImage, x - 17 - 105, y - 27, 20);
        } else if (frame % 18 < 15) {
            graphics.drawImage(bossBlastImage, x - 17 - 140, y - 27, 20);
        } else if (frame % 18 < 18) {
            graphics.drawImage(bossBlastImage, x - 17 - 175, y - 27, 20);
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Item 0 raises weaponLevel, up to 4. Items 1, 2 and 3 belong to weapon types 0, 1 and 2:
     * picking up the current type raises the level, and another type switches weapon while keeping
     * the level. At level 4 a level-up pays 1000 points, added to score directly.
     */
    private void pickupItem(int itemKind) {
        switch (itemKind) {
            case 0:
                if (this.weaponLevel >= 4) {
                    this.score += 1000;
                } else {
                    ++this.weaponLevel;
                }
                break;
            case 1:
                if (this.weaponType == 0) {
                    if (this.weaponLevel >= 4) {
                        this.score += 1000;
                    } else {
                        ++this.weaponLevel;
                    }
                } else {
                    this.weaponType = 0;
                }
                break;
            case 2:
                if (this.weaponType == 1) {
                    if (this.weaponLevel >= 4) {
                        this.score += 1000;
                    } else {
                        ++this.weaponLevel;
                    }
                } else {
                    this.weaponType = 1;
                }
                break;
            case 3:
                if (this.weaponType == 2) {
                    if (this.weaponLevel >= 4) {
                        this.score += 1000;
                    } else {
                        ++this.weaponLevel;
                    }
                } else {
                    this.weaponType = 2;
                }
        }

    }

    /**
     * Chooses the flash colour for the current weapon, fills the screen and restores white.
     */
    private void paintWeaponTint(Graphics graphics) {
        switch (this.weaponType) {
            case 0:
                graphics.setColor(242, 76, 78);
                break;
            case 1:
                graphics.setColor(255, 204, 1);
                break;
            case 2:
                graphics.setColor(76, 182, 255);
        }

        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16777215);
    }

    /**
     * Needs a bomb and a live ship. It grants 30 invincible ticks, starts the flash, removes every
     * enemy bullet and launches shots by weapon. Weapon 0 sends eight type-3 shots around the
     * ship, four of them moving sideways at 8 px per tick, which wobbleBullet swings. Weapon 1
     * sends six type-4 shots up and down in three directions each. Weapon 2 sends three type-5
     * shots. Shots that find no free slot in the 30-slot pool are dropped.
     */
    private void useBomb() {
        if (this.bombs > 0 && this.alive) {
            this.invincibleTimer = 30;
            this.flashTimer = 1;
            --this.bombs;

            for (int i = 0; i < 100; ++i) {
                this.enemyBulletActive[i] = false;
            }

            switch (this.weaponType) {
                case 0:
                    this.spawnPlayerShot(3, 0, -70, this.playerX, this.playerY - 30);
                    this.spawnPlayerShot(3, 0, -70, this.playerX - 21, this.playerY - 15);
                    this.spawnPlayerShot(3, 0, -70, this.playerX + 21, this.playerY - 15);
                    this.spawnPlayerShot(3, 0, -70, this.playerX, this.playerY + 20);
                    this.spawnPlayerShot(3, -80, -70, this.playerX, this.playerY - 20);
                    this.spawnPlayerShot(3, 80, -70, this.playerX, this.playerY - 5);
                    this.spawnPlayerShot(3, -80, -70, this.playerX, this.playerY + 10);
                    this.spawnPlayerShot(3, 80, -70, this.playerX, this.playerY + 25);
                    break;
                case 1:
                    this.spawnPlayerShot(4, 0, -60, this.playerX, this.playerY - 30);
                    this.spawnPlayerShot(4, -100, -60, this.playerX, this.playerY);
                    this.spawnPlayerShot(4, 100, -60, this.playerX, this.playerY);
                    this.spawnPlayerShot(4, 0, 60, this.playerX, this.playerY);
                    this.spawnPlayerShot(4, -100, 60, this.playerX, this.playerY);
                    this.spawnPlayerShot(4, 100, 60, this.playerX, this.playerY);
                    break;
                case 2:
                    // Three stacked shots at mid-screen x, starting at y 320, 240 and 160, rising
                    // 10 px per tick.
                    this.spawnPlayerShot(5, 0, -100, this.screenWidth / 2, this.screenHeight);
                    this.spawnPlayerShot(5, 0, -100, this.screenWidth / 2, this.screenHeight - 80);
                    this.spawnPlayerShot(5, 0, -100, this.screenWidth / 2, this.screenHeight - 160);
            }
        }

    }

    /**
     * One type-10 shot per pod, rising 5 px per tick with half a pixel of outward drift.
     */
    private void fireOptions() {
        this.spawnPlayerShot(10, -5, -50, this.optionX[0], this.optionY[0]);
        this.spawnPlayerShot(10, 5, -50, this.optionX[1], this.optionY[1]);
    }

    /**
     * Ignored while invincible. Otherwise a life is lost unless infinite lives is on, the ship is
     * marked dead and weaponLevel drops to 1 while the weapon type is kept.
     */
    private void onPlayerHit() {
        if (this.invincibleTimer <= 0) {
            if (!this.infiniteLives) {
                --this.lives;
            }

            this.alive = false;
            this.weaponLevel = 1;
        }

    }

    /**
     * Plays the 21-step bomb blast at the ship during the first 21 of the 40 death steps.
     */
    private void paintDeathAnimation(Graphics graphics) {
        if (this.deathAnimTimer < 21) {
            this.paintBombBlast(graphics, this.deathAnimTimer, this.playerX, this.playerY);
        }

    }

    /**
     * Claims the first free shot slot at the ship centre, storing the position times 10. If all 30
     * slots are busy the shot is dropped. Does nothing while the ship is dead.
     */
    private void firePlayerShot(int type, int velX, int velY) {
        if (this.alive) {
            int slot = 0;

            while (slot < this.shotSlots.length) {
                if (this.shotActive[slot]) {
                    ++slot;
                } else {
                    this.shotActive[slot] = true;
                    this.shotType[slot] = type;
                    this.shotX[slot] = 10 * this.playerX;
                    this.shotY[slot] = 10 * this.playerY;
                    this.shotVelX[slot] = velX;
                    this.shotVelY[slot] = velY;
                    return;
                }
            }

        }
    }

    /**
     * Same as firePlayerShot but from a given pixel position; for example, x 118 is stored as
     * 1180.
     */
    private void spawnPlayerShot(int type, int velX, int velY, int x, int y) {
        if (this.alive) {
            int slot = 0;

            while (slot < this.shotSlots.length) {
                if (this.shotActive[slot]) {
                    ++slot;
                } else {
                    this.shotActive[slot] = true;
                    this.shotType[slot] = type;
                    this.shotX[slot] = 10 * x;
                    this.shotY[slot] = 10 * y;
                    this.shotVelX[slot] = velX;
                    this.shotVelY[slot] = velY;
                    return;
                }
            }

        }
    }

    /**
     * Fires one volley of the current weapon and sets the delay to the next. Type 0 fires 1 to 3
     * straight shots at 8 px per tick (9 px, every 5th tick, at level 4). Type 1 fires 2 to 5
     * spread shots from the ship centre every 6th tick. Type 2 fires no shot; every 2nd tick it
     * resets laserReach to playerY + 40, which is longer than the distance to the top of the
     * screen, and checkBulletHits then shortens it.
     */
    private void firePlayerWeapon() {
        switch (this.weaponType) {
            case 0:
                switch (this.weaponLevel) {
                    case 1:
                        this.spawnPlayerShot(0, 0, -80, this.playerX, this.playerY - 6);
                        this.fireTimer = 5;
                        break;
                    case 2:
                        this.spawnPlayerShot(0, 0, -80, this.playerX - 4, this.playerY - 6);
                        this.spawnPlayerShot(0, 0, -80, this.playerX + 4, this.playerY - 6);
                        this.fireTimer = 5;
                        break;
                    case 3:
                        this.spawnPlayerShot(0, 0, -80, this.playerX, this.playerY - 6);
                        this.spawnPlayerShot(0, 0, -80, this.playerX - 8, this.playerY - 6);
                        this.spawnPlayerShot(0, 0, -80, this.playerX + 8, this.playerY - 6);
                        this.fireTimer = 5;
                        break;
                    case 4:
                        this.spawnPlayerShot(0, 0, -90, this.playerX, this.playerY - 6);
                        this.spawnPlayerShot(0, 0, -90, this.playerX - 8, this.playerY - 4);
                        this.spawnPlayerShot(0, 0, -90, this.playerX + 8, this.playerY - 4);
                        this.fireTimer = 4;
                }
                break;
            case 1:
                switch (this.weaponLevel) {
                    case 1:
                        this.firePlayerShot(1, -10, -110);
                        this.firePlayerShot(1, 10, -110);
                        break;
                    case 2:
                        this.firePlayerShot(1, 0, -120);
                        this.firePlayerShot(1, -20, -110);
                        this.firePlayerShot(1, 20, -110);
                        break;
                    case 3:
                        this.firePlayerShot(1, -10, -110);
                        this.firePlayerShot(1, 10, -110);
                        this.firePlayerShot(1, -30, -100);
                        this.firePlayerShot(1, 30, -100);
                        break;
                    case 4:
                        this.firePlayerShot(1, 0, -120);
                        this.firePlayerShot(1, -20, -110);
                        this.firePlayerShot(1, 20, -110);
                        this.firePlayerShot(1, -40, -100);
                        this.firePlayerShot(1, 40, -100);
                }

                this.fireTimer = 5;
                break;
            case 2:
                this.laserReach = this.playerY + 40;
                this.fireTimer = 1;
        }

    }

    /**
     * Moves all 30 slots by their velocity, active or not. Type-3 shots may first reverse
     * sideways. The active flag matters only for drawing and for hits.
     */
    private void updateShots() {
        for (int i = 0; i < this.shotSlots.length; ++i) {
            if (this.shotType[i] == 3) {
                this.wobbleBullet(i);
            }

            this.shotX[i] += this.shotVelX[i];
            this.shotY[i] += this.shotVelY[i];
        }

    }

    /**
     * Reverses the sideways speed whenever flashTimer is a multiple of 8. Since flashTimer rises
     * by one per tick after a bomb, a type-3 shot swaps direction every 8 ticks.
     */
    private void wobbleBullet(int index) {
        if (this.flashTimer % 8 == 0) {
            this.shotVelX[index] = -this.shotVelX[index];
        }

    }

    /**
     * Resolves hits for the laser and for every active shot against enemies and the boss, once per
     * painted frame. A normal or pod shot (0, 1, 10, 11) deals 6 and is spent, type 3 deals 30 and
     * is spent, type 4 deals 15 and passes through, and type 5 hits every active enemy each frame.
     * An enemy dies only from a hit that finds its hp already at 0 or below. For example, a 2-hp
     * enemy needs two shots: 2 - 6 = -4, then the next shot kills it.
     */
    private void checkBulletHits() {
        int i;
        int j;
        // The laser hits each enemy above the ship whose centre is within half its width plus 4 px
        // sideways and whose y is no higher than that same margin above the top edge. Such an
        // enemy loses weaponLevel hp per frame and dies on the first frame its hp is already below
        // 0. laserReach is cut to the nearest one, so the beam stops there.
        if (this.weaponType == 2 && this.alive) {
            for (i = 0; i < 20; ++i) {
                if (this.enemyActive[i] && this.enemyKind[i] != 0 && this.enemyY[i] <= this.playerY && this.enemyY[i] >= -(this.enemyWidth[i] >> 1) - 4 && Math.abs(this.playerX - this.enemyX[i]) <= (this.enemyWidth[i] >> 1) + 4) {
                    this.laserReach = Math.min(this.laserReach, this.playerY - this.enemyY[i]);
                    if (this.enemyHp[i] < 0) {
                        this.killEnemy(i);
                    } else {
                        this.enemyHp[i] -= this.weaponLevel;
                    }
                }
            }

            // The boss is hit when it is above the ship and within hitRangeX sideways of the beam.
            // damageBoss ignores the hit until the boss is engaged.
            if (this.boss != null && this.boss.active && Math.abs(this.playerX - this.boss.posX) <= this.hitRangeX[this.stage] && this.boss.posY <= this.playerY) {
                this.laserReach = Math.min(this.laserReach, this.playerY - this.boss.posY);
                this.boss.damageBoss(this.weaponLevel);
                if (this.boss.engaged) {
                    this.boss.hitThisFrame = true;
                }
            }
        }

        // Shot pass. Each type tests leaving the screen, then hits against all enemies and the
        // boss.
        for (i = 0; i < this.shotSlots.length; ++i) {
            if (this.shotActive[i]) {
                switch (this.shotType[i]) {
                    case 0:
                    case 1:
                    case 10:
                    case 11:
                        // The off-screen test only clears the active flag; this shot is still
                        // tested for hits in the same pass.
                        if (this.shotY[i] / 10 < -10 || this.shotX[i] / 10 < 0 || this.shotX[i] / 10 > this.screenWidth) {
                            this.shotActive[i] = false;
                        }

                        // The loop carries on after a hit, so a shot overlapping two enemies
                        // damages both.
                        for (j = 0; j < 20; ++j) {
                            if (this.enemyActive[j] && this.enemyKind[j] != 0 && Math.abs(this.shotX[i] / 10 - this.enemyX[j]) <= this.enemyWidth[j] >> 1 && Math.abs(this.shotY[i] / 10 - this.enemyY[j]) <= this.enemyHeight[j] >> 1) {
                                this.shotActive[i] = false;
                                if (this.enemyHp[j] <= 0) {
                                    this.killEnemy(j);
                                } else {
                                    this.enemyHp[j] -= 6;
                                }
                            }
                        }

                        // Boss hits use the per-stage box from hitRangeX and hitRangeY.
                        // hitThisFrame makes the next boss paint show the hit frame.
                        if (this.boss != null && this.boss.active && Math.abs(this.shotX[i] / 10 - this.boss.posX) <= this.hitRangeX[this.stage] && Math.abs(this.shotY[i] / 10 - this.boss.posY) <= this.hitRangeY[this.stage]) {
                            this.shotActive[i] = false;
                            this.boss.damageBoss(6);
                            if (this.boss.engaged) {
                                this.boss.hitThisFrame = true;
                            }
                        }
                        break;
                    case 2:
                    default:
                        break;
                    case 3:
                        // Type 3 can drift sideways, so it is allowed 10 px beyond both side
                        // edges.
                        if (this.shotY[i] / 10 < -10 || this.shotX[i] / 10 < -10 || this.shotX[i] / 10 > this.screenWidth + 10) {
                            this.shotActive[i] = false;
                        }

                        for (j = 0; j < 20; ++j) {
                            if (this.enemyActive[j] && this.enemyKind[j] != 0 && Math.abs(this.shotX[i] / 10 - this.enemyX[j]) <= this.enemyWidth[j] >> 1 && Math.abs(this.shotY[i] / 10 - this.enemyY[j]) <= this.enemyHeight[j] >> 1) {
                                this.shotActive[i] = false;
                                if (this.enemyHp[j] <= 0) {
                                    this.killEnemy(j);
                                } else {
                                    this.enemyHp[j] -= 30;
                                }
                            }
                        }

                        if (this.boss != null && this.boss.active && Math.abs(this.shotX[i] / 10 - this.boss.posX) <= this.hitRangeX[this.stage] && Math.abs(this.shotY[i] / 10 - this.boss.posY) <= this.hitRangeY[this.stage]) {
                            this.shotActive[i] = false;
                            this.boss.damageBoss(60);
                            if (this.boss.engaged) {
                                this.boss.hitThisFrame = true;
                            }
                        }
                        break;
                    case 4:
                        if (this.shotY[i] / 10 < -10 || this.shotX[i] / 10 < 0 || this.shotX[i] / 10 > this.screenWidth) {
                            this.shotActive[i] = false;
                        }

                        // Type 4 is not cleared on contact, so it damages every enemy it passes
                        // through on every frame it overlaps them.
                        for (j = 0; j < 20; ++j) {
                            if (this.enemyActive[j] && this.enemyKind[j] != 0 && Math.abs(this.shotX[i] / 10 - this.enemyX[j]) <= this.enemyWidth[j] >> 1 && Math.abs(this.shotY[i] / 10 - this.enemyY[j]) <= this.enemyHeight[j] >> 1) {
                                if (this.enemyHp[j] <= 0) {
                                    this.killEnemy(j);
                                } else {
                                    this.enemyHp[j] -= 15;
                                }
                            }
                        }

                        if (this.boss != null && this.boss.active && Math.abs(this.shotX[i] / 10 - this.boss.posX) <= this.hitRangeX[this.stage] && Math.abs(this.shotY[i] / 10 - this.boss.posY) <= this.hitRangeY[this.stage]) {
                            this.boss.damageBoss(60);
                            if (this.boss.engaged) {
                                this.boss.hitThisFrame = true;
                            }
                        }
                        break;
                    case 5:
                        if (this.shotY[i] / 10 < -10 || this.shotX[i] / 10 < 0 || this.shotX[i] / 10 > this.screenWidth) {
                            this.shotActive[i] = false;
                        }

                        // No position test: each frame, every active enemy takes 30 damage.
                        for (j = 0; j < 20; ++j) {
                            if (this.enemyActive[j] && this.enemyKind[j] != 0) {
                                if (this.enemyHp[j] <= 0) {
                                    this.killEnemy(j);
                                } else {
                                    this.enemyHp[j] -= 30;
                                }
                            }
                        }

                        // The boss is hit while the shot is within hitRangeX + 50 px vertically,
                        // for 3 damage on every fifth frame. Its hit frame shows on even frames.
                        if (this.boss != null && this.boss.active && Math.abs(this.shotY[i] / 10 - this.boss.posY) <= this.hitRangeX[this.stage] + 50) {
                            if (this.frameCount % 5 == 0) {
                                this.boss.damageBoss(3);
                            }

                            if (this.frameCount % 2 == 0 && this.boss.engaged) {
                                this.boss.hitThisFrame = true;
                            }
                        }
                }
            }
        }

    }

    /**
     * Runs the hit tests first, then draws the laser and shots. The laser is laserReach / 10 - 1
     * segments of 10 px above the ship, with a flare at the tip. For example, with the ship at y
     * 260 and the nearest enemy at y 160, the reach is 100: nine segments reach up to y 170 and
     * the flare sits at y 165. Each level alternates two frames of its strip every two ticks.
     */
    private void paintBullets(Graphics graphics) {
        this.checkBulletHits();
        int i;
        if (this.weaponType == 2 && this.alive) {
            int segmentCount = this.laserReach / 10 - 1;

            for (i = 0; i < segmentCount; ++i) {
                if (this.frameCount % 4 < 2) {
                    switch (this.weaponLevel) {
                        case 1:
                            graphics.setClip(this.playerX - 1, -10, 3, this.playerY + 5);
                            graphics.drawImage(jgImages[0], this.playerX - 1, this.playerY - 10 * (i + 1), 20);
                            break;
                        case 2:
                            graphics.setClip(this.playerX - 2, -10, 5, this.playerY + 5);
                            graphics.drawImage(jgImages[1], this.playerX - 2, this.playerY - 10 * (i + 1), 20);
                            break;
                        case 3:
                            graphics.setClip(this.playerX - 4, -10, 8, this.playerY + 5);
                            graphics.drawImage(jgImages[2], this.playerX - 4, this.playerY - 10 * (i + 1), 20);
                            break;
                        case 4:
                            graphics.setClip(this.playerX - 6, -10, 12, this.playerY + 5);
                            graphics.drawImage(jgImages[3], this.playerX - 6, this.playerY - 10 * (i + 1), 20);
                    }
                } else {
                    switch (this.weaponLevel) {
                        case 1:
                            graphics.setClip(this.playerX - 1, -10, 3, this.playerY + 5);
                            graphics.drawImage(jgImages[0], this.playerX - 1 - 3, this.playerY - 10 * (i + 1), 20);
                            break;
                        case 2:
                            graphics.setClip(this.playerX - 2, -10, 5, this.playerY + 5);
                            graphics.drawImage(jgImages[1], this.playerX - 2 - 5, this.playerY - 10 * (i + 1), 20);
                            break;
                        case 3:
                            graphics.setClip(this.playerX - 4, -10, 8, this.playerY + 5);
                            graphics.drawImage(jgImages[2], this.playerX - 4 - 8, this.playerY - 10 * (i + 1), 20);
                            break;
                        case 4:
                            graphics.setClip(this.playerX - 6, -10, 12, this.playerY + 5);
                            graphics.drawImage(jgImages[3], this.playerX - 6 - 12, this.playerY - 10 * (i + 1), 20);
                    }
                }
            }

            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.frameCount % 4 < 2) {
                graphics.drawImage(lazerHitImage, this.playerX, this.playerY - 10 * segmentCount - 5, 3);
            }
        }

        for (i = 0; i < this.shotSlots.length; ++i) {
            if (this.shotActive[i]) {
                switch (this.shotType[i]) {
                    // Types 0 and 1 share a 12-px-wide strip; type 0 shows the first frame and
                    // type 1 the second.
                    case 0:
                        graphics.setClip(this.shotX[i] / 10 - 6, this.shotY[i] / 10 - 5, 12, 11);
                        graphics.drawImage(playerBulletImage, this.shotX[i] / 10 - 6, this.shotY[i] / 10 - 5, 20);
                        break;
                    case 1:
                        graphics.setClip(this.shotX[i] / 10 - 6, this.shotY[i] / 10 - 5, 12, 11);
                        graphics.drawImage(playerBulletImage, this.shotX[i] / 10 - 18, this.shotY[i] / 10 - 5, 20);
                        break;
                    case 2:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    default:
                        break;
                    case 3:
                        graphics.setClip(this.shotX[i] / 10 - 18, this.shotY[i] / 10 - 18, 37, 37);
                        // sa1Image holds three 37-px frames: one for a shot moving left, one
                        // moving right and one straight. With the negative vertical speed that
                        // bomb shots use, the first two tests come down to the sign of shotVelX.
                        if (Math.abs(this.shotVelX[i]) > this.shotVelY[i] && this.shotVelX[i] < 0) {
                            graphics.drawImage(sa1Image, this.shotX[i] / 10 - 18, this.shotY[i] / 10 - 18, 20);
                        }

                        if (Math.abs(this.shotVelX[i]) > this.shotVelY[i] && this.shotVelX[i] > 0) {
                            graphics.drawImage(sa1Image, this.shotX[i] / 10 - 37 - 18, this.shotY[i] / 10 - 18, 20);
                        }

                        if (this.shotVelX[i] == 0) {
                            graphics.drawImage(sa1Image, this.shotX[i] / 10 - 74 - 18, this.shotY[i] / 10 - 18, 20);
                        }
                        break;
                    case 4:
                        // sa2Image packs frames of several sizes, picked by the signs of the
                        // shot's velocity. The upward shot alternates two frames every two ticks,
                        // the four diagonals use 28 by 21 frames, and the downward shot uses a 10
                        // by 30 frame.
                        if (this.shotVelX[i] == 0 && this.shotVelY[i] < 0) {
                            if (this.frameCount % 4 < 2) {
                                graphics.setClip(this.shotX[i] / 10 - 24, this.shotY[i] / 10 - 37, 48, 74);
                                graphics.drawImage(sa2Image, this.shotX[i] / 10 - 24, this.shotY[i] / 10 - 37, 20);
                            } else {
                                graphics.setClip(this.shotX[i] / 10 - 24, this.shotY[i] / 10 - 37, 38, 74);
                                graphics.drawImage(sa2Image, this.shotX[i] / 10 - 24 - 103, this.shotY[i] / 10 - 37, 20);
                            }
                        }

                        if (this.shotVelX[i] < 0 && this.shotVelY[i] < 0) {
                            graphics.setClip(this.shotX[i] / 10 - 14, this.shotY[i] / 10 - 10, 28, 21);
                            graphics.drawImage(sa2Image, this.shotX[i] / 10 - 48 - 14, this.shotY[i] / 10 - 10, 20);
                        }

                        if (this.shotVelX[i] > 0 && this.shotVelY[i] < 0) {
                            graphics.setClip(this.shotX[i] / 10 - 14, this.shotY[i] / 10 - 10, 28, 21);
                            graphics.drawImage(sa2Image, this.shotX[i] / 10 - 48 - 28 - 14, this.shotY[i] / 10 - 10, 20);
                        }

                        if (this.shotVelX[i] == 0 && this.shotVelY[i] > 0) {
                            graphics.setClip(this.shotX[i] / 10 - 5, this.shotY[i] / 10 - 15, 10, 30);
                            graphics.drawImage(sa2Image, this.shotX[i] / 10 - 48 - 5, this.shotY[i] / 10 - 74 + 15, 20);
                        }

                        if (this.shotVelX[i] < 0 && this.shotVelY[i] > 0) {
                            graphics.setClip(this.shotX[i] / 10 - 14, this.shotY[i] / 10 - 10, 28, 21);
                            graphics.drawImage(sa2Image, this.shotX[i] / 10 - 48 - 14, this.shotY[i] / 10 - 10 - 21, 20);
                        }

                        if (this.shotVelX[i] > 0 && this.shotVelY[i] > 0) {
                            graphics.setClip(this.shotX[i] / 10 - 14, this.shotY[i] / 10 - 10, 28, 21);
                            graphics.drawImage(sa2Image, this.shotX[i] / 10 - 48 - 28 - 14, this.shotY[i] / 10 - 10 - 21, 20);
                        }
                        break;
                    case 5:
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        // Drawn centred at shot x plus or minus half the screen width, alternating
                        // every two ticks. Since the shot spawns at x 120, the image centre
                        // alternates between x 240 and x 0.
                        if (this.frameCount % 4 < 2) {
                            graphics.drawImage(sa3Image, this.shotX[i] / 10 + this.screenWidth / 2, this.shotY[i] / 10, 3);
                        } else {
                            graphics.drawImage(sa3Image, this.shotX[i] / 10 - this.screenWidth / 2, this.shotY[i] / 10, 3);
                        }
                        break;
                    case 10:
                    case 11:
                        // Pod shots alternate two 5-px frames every two ticks.
                        graphics.setClip(this.shotX[i] / 10 - 2, this.shotY[i] / 10 - 7, 5, 14);
                        if (this.frameCount % 4 < 2) {
                            graphics.drawImage(subShotImage, this.shotX[i] / 10 - 2, this.shotY[i] / 10 - 7, 20);
                        } else {
                            graphics.drawImage(subShotImage, this.shotX[i] / 10 - 2 - 5, this.shotY[i] / 10 - 7, 20);
                        }
                }
            }
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Adds points and keeps highScore as the largest score seen. Enemy kills are scored through
     * here.
     */
    private void addScore(int points) {
        this.score += points;
        if (this.score > this.highScore) {
            this.highScore = this.score;
        }

    }

    /**
     * Called every 30 ticks. The first call of a stage only builds its 81-entry schedule and
     * returns. Each later call spawns the wave at scheduleIndex (0 spawns nothing) and steps on.
     * At the last entry the index stays put and bossPending is raised while there is no boss, so
     * waves run for 81 calls, which is 2430 ticks, after the schedule loads.
     */
    private void spawnScheduledEnemies() {
        if (!this.stagePatternLoaded) {
            // Each entry is a wave pattern id, one entry is consumed every 30 frames
            int[] schedule;
            switch (this.stage) {
                case 1:
                    schedule = new int[81];
                    schedule[0] = 16;
                    schedule[2] = 2;
                    schedule[4] = 3;
                    schedule[8] = 5;
                    schedule[10] = 2;
                    schedule[14] = 2;
                    schedule[17] = 13;
                    schedule[21] = 2;
                    schedule[24] = 14;
                    schedule[29] = 2;
                    schedule[30] = 5;
                    schedule[33] = 15;
                    schedule[36] = 2;
                    schedule[39] = 6;
                    schedule[42] = 2;
                    schedule[44] = 3;
                    schedule[48] = 2;
                    schedule[50] = 5;
                    schedule[54] = 2;
                    schedule[57] = 13;
                    schedule[61] = 2;
                    schedule[64] = 14;
                    schedule[69] = 2;
                    schedule[70] = 5;
                    schedule[73] = 15;
                    schedule[76] = 6;
                    this.waveSchedule = schedule;
                    this.stagePatternLoaded = true;
                    return;
                case 2:
                    schedule = new int[81];
                    schedule[0] = 16;
                    schedule[2] = 2;
                    schedule[4] = 4;
                    schedule[7] = 2;
                    schedule[10] = 5;
                    schedule[14] = 2;
                    schedule[17] = 6;
                    schedule[20] = 4;
                    schedule[23] = 2;
                    schedule[26] = 6;
                    schedule[29] = 2;
                    schedule[30] = 5;
                    schedule[33] = 4;
                    schedule[36] = 2;
                    schedule[39] = 6;
                    schedule[40] = 16;
                    schedule[42] = 2;
                    schedule[44] = 4;
                    schedule[47] = 2;
                    schedule[50] = 5;
                    schedule[54] = 2;
                    schedule[57] = 6;
                    schedule[60] = 4;
                    schedule[63] = 2;
                    schedule[66] = 6;
                    schedule[69] = 2;
                    schedule[70] = 5;
                    schedule[73] = 4;
                    schedule[76] = 2;
                    schedule[79] = 6;
                    this.waveSchedule = schedule;
                    this.stagePatternLoaded = true;
                    return;
                case 3:
                    schedule = new int[81];
                    schedule[0] = 16;
                    schedule[2] = 2;
                    schedule[4] = 4;
                    schedule[7] = 2;
                    schedule[10] = 5;
                    schedule[14] = 2;
                    schedule[17] = 4;
                    schedule[20] = 4;
                    schedule[23] = 2;
                    schedule[26] = 8;
                    schedule[29] = 2;
                    schedule[30] = 5;
                    schedule[33] = 4;
                    schedule[36] = 2;
                    schedule[39] = 6;
                    schedule[42] = 2;
                    schedule[44] = 4;
                    schedule[47] = 2;
                    schedule[50] = 5;
                    schedule[54] = 2;
                    schedule[57] = 4;
                    schedule[60] = 7;
                    schedule[63] = 2;
                    schedule[66] = 8;
                    schedule[69] = 2;
                    schedule[70] = 5;
                    schedule[73] = 4;
                    schedule[76] = 9;
                    schedule[77] = 9;
                    schedule[78] = 9;
                    this.waveSchedule = schedule;
                    this.stagePatternLoaded = true;
                    return;
                case 4:
                    schedule = new int[81];
                    schedule[0] = 16;
                    schedule[2] = 11;
                    schedule[4] = 4;
                    schedule[7] = 11;
                    schedule[10] = 5;
                    schedule[14] = 11;
                    schedule[17] = 4;
                    schedule[20] = 5;
                    schedule[23] = 11;
                    schedule[26] = 2;
                    schedule[29] = 4;
                    schedule[33] = 10;
                    schedule[36] = 2;
                    schedule[39] = 6;
                    schedule[40] = 10;
                    schedule[42] = 5;
                    schedule[46] = 11;
                    schedule[50] = 5;
                    schedule[54] = 11;
                    schedule[57] = 2;
                    schedule[60] = 4;
                    schedule[63] = 10;
                    schedule[68] = 10;
                    schedule[70] = 11;
                    schedule[73] = 4;
                    schedule[76] = 6;
                    schedule[77] = 6;
                    schedule[78] = 6;
                    this.waveSchedule = schedule;
                    this.stagePatternLoaded = true;
                    return;
                // A stage outside 1 to 4 leaves the schedule null and stagePatternLoaded false.
                // Every call returns here, so no wave and no boss ever start.
                default:
                    this.waveSchedule = null;
                    return;
            }
        }

        // Entry 80 is 0 in all four schedules, so staying at that index adds no more enemies.
        this.spawnWave(this.waveSchedule[this.scheduleIndex]);
        if (this.scheduleIndex >= this.waveSchedule.length - 1) {
            if (this.boss == null && !this.bossDestroyed) {
                this.bossPending = true;
            }
        } else {
            ++this.scheduleIndex;
        }
    }

    /**
     * Moves the prepared boss into play once per stage. bossSpawned stops later calls from
     * replacing it with the now-null pendingBoss.
     */
    private void activateBoss() {
        if (!this.bossSpawned) {
            this.boss = this.pendingBoss;
            this.pendingBoss = null;
        }

        this.bossSpawned = true;
    }

    /**
     * Draws each active enemy from its sprite strip (index kind - 1) by shifting the strip under a
     * one-frame clip. Kinds 1, 2, 6 and 9 pick the frame from enemyPhase, kinds 3 and 7 turn
     * toward the ship, kind 4 shows its heading, and kinds 5 and 8 animate on frameCount. For an
     * inactive slot, the explosion is drawn and stepped while enemyFlashTimer is below 18.
     */
    private void paintEnemies(Graphics graphics) {
        for (int i = 0; i < this.enemyKind.length; ++i) {
            if (this.enemyActive[i]) {
                switch (this.enemyKind[i]) {
                    case 1:
                        graphics.setClip(this.enemyX[i] - 11, this.enemyY[i] - 10, 22, 21);
                        // Kind 1 has one 22-px frame for each phase from 3 to 9.
                        switch (this.enemyPhase[i]) {
                            case 3:
                                graphics.drawImage(enemySprites[0], this.enemyX[i] - 11, this.enemyY[i] - 10, 20);
                                break;
                            case 4:
                                graphics.drawImage(enemySprites[0], this.enemyX[i] - 33, this.enemyY[i] - 10, 20);
                                break;
                            case 5:
                                graphics.drawImage(enemySprites[0], this.enemyX[i] - 55, this.enemyY[i] - 10, 20);
                                break;
                            case 6:
                                graphics.drawImage(enemySprites[0], this.enemyX[i] - 77, this.enemyY[i] - 10, 20);
                                break;
                            case 7:
                                graphics.drawImage(enemySprites[0], this.enemyX[i] - 99, this.enemyY[i] - 10, 20);
                                break;
                            case 8:
                                graphics.drawImage(enemySprites[0], this.enemyX[i] - 121, this.enemyY[i] - 10, 20);
                                break;
                            case 9:
                                graphics.drawImage(enemySprites[0], this.enemyX[i] - 143, this.enemyY[i] - 10, 20);
                        }
                        break;
                    case 2:
                        graphics.setClip(this.enemyX[i] - 12, this.enemyY[i] - 8, 25, 17);
                        // Phase 2 shows frame 0, phase 1 frame 1, and phases 4, 7 and 8 frames 2,
                        // 3 and 4, each 25 px wide. Other phases draw nothing.
                        switch (this.enemyPhase[i]) {
                            case 1:
                                graphics.drawImage(enemySprites[1], this.enemyX[i] - 37, this.enemyY[i] - 8, 20);
                                break;
                            case 2:
                                graphics.drawImage(enemySprites[1], this.enemyX[i] - 12, this.enemyY[i] - 8, 20);
                                break;
                            case 4:
                                graphics.drawImage(enemySprites[1], this.enemyX[i] - 62, this.enemyY[i] - 8, 20);
                                break;
                            case 7:
                                graphics.drawImage(enemySprites[1], this.enemyX[i] - 87, this.enemyY[i] - 8, 20);
                                break;
                            case 8:
                                graphics.drawImage(enemySprites[1], this.enemyX[i] - 112, this.enemyY[i] - 8, 20);
                        }
                        break;
                    case 3:
                        graphics.setClip(this.enemyX[i] - 11, this.enemyY[i] - 8, 22, 17);
                        // The frame follows the direction to the ship. Mostly sideways (|dx| >
                        // 2|dy|) uses frame 0 or 4 depending on side, diagonal uses frame 1 or 3,
                        // and mostly vertical (2|dx| < |dy|) uses frame 2. A ratio exactly on a
                        // boundary draws nothing that frame.
                        if (Math.abs(this.enemyX[i] - this.playerX) > Math.abs(this.enemyY[i] - this.playerY) * 2) {
                            if (this.enemyX[i] > this.playerX) {
                                graphics.drawImage(enemySprites[2], this.enemyX[i] - 11, this.enemyY[i] - 8, 20);
                            } else if (this.enemyX[i] < this.playerX) {
                                graphics.drawImage(enemySprites[2], this.enemyX[i] - 99, this.enemyY[i] - 8, 20);
                            }
                        } else if (Math.abs(this.enemyX[i] - this.playerX) * 2 > Math.abs(this.enemyY[i] - this.playerY) && Math.abs(this.enemyX[i] - this.playerX) < Math.abs(this.enemyY[i] - this.playerY) * 2) {
                            if (this.enemyX[i] > this.playerX) {
                                graphics.drawImage(enemySprites[2], this.enemyX[i] - 33, this.enemyY[i] - 8, 20);
                            } else if (this.enemyX[i] < this.playerX) {
                                graphics.drawImage(enemySprites[2], this.enemyX[i] - 77, this.enemyY[i] - 8, 20);
                            }
                        } else if (Math.abs(this.enemyX[i] - this.playerX) * 2 < Math.abs(this.enemyY[i] - this.playerY)) {
                            graphics.drawImage(enemySprites[2], this.enemyX[i] - 55, this.enemyY[i] - 8, 20);
                        }
                        break;
                    case 4:
                        // Frame 0 while moving left (phase 3), frame 2 while moving right (phase
                        // 4), and the middle frame otherwise.
                        graphics.setClip(this.enemyX[i] - 23, this.enemyY[i] - 16, 46, 33);
                        switch (this.enemyPhase[i]) {
                            case 3:
                                graphics.drawImage(enemySprites[3], this.enemyX[i] - 23, this.enemyY[i] - 16, 20);
                                break;
                            case 4:
                                graphics.drawImage(enemySprites[3], this.enemyX[i] - 115, this.enemyY[i] - 16, 20);
                                break;
                            default:
                                graphics.drawImage(enemySprites[3], this.enemyX[i] - 69, this.enemyY[i] - 16, 20);
                        }
                        break;
                    case 5:
                        // Body frame plus two side pieces 12 px out, which switch between frames 1
                        // and 2 every three ticks.
                        graphics.setClip(this.enemyX[i] - 14, this.enemyY[i] - 17, 29, 35);
                        graphics.drawImage(enemySprites[4], this.enemyX[i] - 14, this.enemyY[i] - 17, 20);
                        switch (this.frameCount % 6) {
                            case 0:
                            case 1:
                            case 2:
                                graphics.setClip(this.enemyX[i] - 12 - 14, this.enemyY[i] - 17, 29, 35);
                                graphics.drawImage(enemySprites[4], this.enemyX[i] - 12 - 14 - 29, this.enemyY[i] - 17, 20);
                                graphics.setClip(this.enemyX[i] + 12 - 14, this.enemyY[i] - 17, 29, 35);
                                graphics.drawImage(enemySprites[4], this.enemyX[i] + 12 - 14 - 29, this.enemyY[i] - 17, 20);
                                break;
                            case 3:
                            case 4:
                            case 5:
                                graphics.setClip(this.enemyX[i] - 12 - 14, this.enemyY[i] - 17, 29, 35);
                                graphics.drawImage(enemySprites[4], this.enemyX[i] - 12 - 14 - 58, this.enemyY[i] - 17, 20);
                                graphics.setClip(this.enemyX[i] + 12 - 14, this.enemyY[i] - 17, 29, 35);
                                graphics.drawImage(enemySprites[4], this.enemyX[i] + 12 - 14 - 58, this.enemyY[i] - 17, 20);
                        }
                        break;
                    case 6:
                        graphics.setClip(this.enemyX[i] - 12, this.enemyY[i] - 8, 25, 17);
                        switch (this.enemyPhase[i]) {
                            case 1:
                                graphics.drawImage(enemySprites[5], this.enemyX[i] - 37, this.enemyY[i] - 8, 20);
                                break;
                            case 2:
                                graphics.drawImage(enemySprites[5], this.enemyX[i] - 12, this.enemyY[i] - 8, 20);
                                break;
                            case 4:
                                graphics.drawImage(enemySprites[5], this.enemyX[i] - 62, this.enemyY[i] - 8, 20);
                                break;
                            case 7:
                                graphics.drawImage(enemySprites[5], this.enemyX[i] - 87, this.enemyY[i] - 8, 20);
                                break;
                            case 8:
                                graphics.drawImage(enemySprites[5], this.enemyX[i] - 112, this.enemyY[i] - 8, 20);
                        }
                        break;
                    case 7:
                        graphics.setClip(this.enemyX[i] - 12, this.enemyY[i] - 12, 24, 25);
                        if (Math.abs(this.enemyX[i] - this.playerX) > Math.abs(this.enemyY[i] - this.playerY) * 2) {
                            if (this.enemyX[i] > this.playerX) {
                                graphics.drawImage(enemySprites[6], this.enemyX[i] - 12, this.enemyY[i] - 12, 20);
                            } else if (this.enemyX[i] < this.playerX) {
                                graphics.drawImage(enemySprites[6], this.enemyX[i] - 108, this.enemyY[i] - 12, 20);
                            }
                        } else if (Math.abs(this.enemyX[i] - this.playerX) * 2 > Math.abs(this.enemyY[i] - this.playerY) && Math.abs(this.enemyX[i] - this.playerX) < Math.abs(this.enemyY[i] - this.playerY) * 2) {
                            if (this.enemyX[i] > this.playerX) {
                                graphics.drawImage(enemySprites[6], this.enemyX[i] - 36, this.enemyY[i] - 12, 20);
                            } else if (this.enemyX[i] < this.playerX) {
                                graphics.drawImage(enemySprites[6], this.enemyX[i] - 84, this.enemyY[i] - 12, 20);
                            }
                        } else if (Math.abs(this.enemyX[i] - this.playerX) * 2 < Math.abs(this.enemyY[i] - this.playerY)) {
                            graphics.drawImage(enemySprites[6], this.enemyX[i] - 60, this.enemyY[i] - 12, 20);
                        }
                        break;
                    case 8:
                        graphics.setClip(this.enemyX[i] - 22, this.enemyY[i] - 17, 45, 35);
                        // Two 45-px frames, switching every three ticks.
                        if (this.frameCount % 6 < 3) {
                            graphics.drawImage(enemySprites[7], this.enemyX[i] - 22, this.enemyY[i] - 17, 20);
                        } else {
                            graphics.drawImage(enemySprites[7], this.enemyX[i] - 67, this.enemyY[i] - 17, 20);
                        }
                        break;
                    case 9:
                        graphics.setClip(this.enemyX[i] - 12, this.enemyY[i] - 8, 25, 17);
                        switch (this.enemyPhase[i]) {
                            case 1:
                                graphics.drawImage(enemySprites[8], this.enemyX[i] - 37, this.enemyY[i] - 8, 20);
                                break;
                            case 2:
                                graphics.drawImage(enemySprites[8], this.enemyX[i] - 12, this.enemyY[i] - 8, 20);
                                break;
                            case 4:
                                graphics.drawImage(enemySprites[8], this.enemyX[i] - 62, this.enemyY[i] - 8, 20);
                                break;
                            case 7:
                                graphics.drawImage(enemySprites[8], this.enemyX[i] - 87, this.enemyY[i] - 8, 20);
                                break;
                            case 8:
                                graphics.drawImage(enemySprites[8], this.enemyX[i] - 112, this.enemyY[i] - 8, 20);
                        }
                }
            } else if (this.enemyFlashTimer[i] < 18) {
                // The explosion plays here because killEnemy freed the slot but left its position
                // in place.
                this.paintEnemyBlast(graphics, this.enemyFlashTimer[i], this.enemyX[i], this.enemyY[i]);
                ++this.enemyFlashTimer[i];
            }

            // The clip is reset after every slot, because each case sets its own.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }
    }

    /**
     * Places an enemy in the first slot that is free (kind 0) and has finished exploding (counter
     * 18 or more). Size, score and hp come from per-kind tables indexed 1 to 9. If all 20 slots
     * are busy, the enemy is not created. For example, kind 4 gets a 46 by 33 box, 100 hp and 300
     * points.
     */
    private void spawnEnemy(int kind, int x, int y, int phase, int drop) {
        int[] widths = new int[]{0, 20, 25, 20, 46, 29, 25, 20, 45, 25};
        int[] heights = new int[]{0, 21, 17, 16, 33, 35, 17, 24, 35, 17};
        int[] scores = new int[]{0, 100, 150, 100, 300, 300, 1000, 2000, 5000, 150};
        int[] hps = new int[]{0, 2, 2, 20, 100, 100, 24, 50, 120, 2};

        for (int i = 0; i < 20; ++i) {
            if (this.enemyKind[i] == 0 && this.enemyFlashTimer[i] >= 18) {
                this.enemyActive[i] = true;
                this.enemyFlashTimer[i] = 99;
                this.enemyKind[i] = kind;
                this.enemyPhase[i] = phase;
                this.enemyWidth[i] = widths[kind];
                this.enemyHeight[i] = heights[kind];
                this.enemyScore[i] = scores[kind];
                this.enemyHp[i] = hps[kind];
                this.enemyX[i] = x;
                this.enemyY[i] = y;
                this.enemyDrop[i] = drop;
                this.enemyAge[i] = 0;
                break;
            }
        }

    }

    /**
     * Drop code 99 matches no case in killEnemy, so nothing is dropped.
     */
    private void spawnEnemyNoDrop(int kind, int x, int y, int phase) {
        this.spawnEnemy(kind, x, y, phase, 99);
    }

    /**
     * Passes the drop code through: 0 is a level-up item and 1 to 3 are weapon items.
     */
    private void spawnEnemyDrop(int kind, int x, int y, int phase, int dropType) {
        this.spawnEnemy(kind, x, y, phase, dropType);
    }

    /**
     * Spawns one formation by id. Id 0 and unknown ids spawn nothing, so zeros in a schedule are
     * gaps. Most formations enter above the screen in phase 2, their descending phase; wave 1
     * enters from the left edge and wave 9 from both sides at three quarters of the height.
     */
    private void spawnWave(int pattern) {
        switch (pattern) {
            case 0:
            default:
                break;
            case 1:
                this.spawnEnemyDrop(1, -15, this.screenHeight / 5, 3, 1);
                this.spawnEnemyDrop(1, -35, this.screenHeight / 5, 3, 2);
                this.spawnEnemyDrop(1, -55, this.screenHeight / 5, 3, 3);
                break;
            case 2:
                this.spawnEnemyNoDrop(2, this.screenWidth / 5, -20, 2);
                this.spawnEnemyNoDrop(2, this.screenWidth / 5 * 2, -30, 2);
                this.spawnEnemyNoDrop(2, this.screenWidth / 5 * 3, -20, 2);
                this.spawnEnemyNoDrop(2, this.screenWidth / 5 * 4, -30, 2);
                break;
            case 3:
                this.spawnEnemyNoDrop(3, this.screenWidth / 6, -20, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 6, -50, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 6, -80, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 6 * 5, -20, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 6 * 5, -50, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 6 * 5, -80, 2);
                break;
            case 4:
                this.spawnEnemyNoDrop(4, this.screenWidth / 3, -20, 2);
                this.spawnEnemyNoDrop(4, this.screenWidth / 3 * 2, -20, 2);
                break;
            case 5:
                this.spawnEnemyDrop(5, this.screenWidth / 2, -19, 2, 0);
                break;
            case 6:
                this.spawnEnemyNoDrop(6, 0, -20, 2);
                this.spawnEnemyNoDrop(6, this.screenWidth, -20, 2);
                break;
            case 7:
                this.spawnEnemyNoDrop(7, this.screenWidth / 4 - 10, -20, 2);
                this.spawnEnemyNoDrop(7, this.screenWidth / 4 * 3 + 10, -20, 2);
                break;
            case 8:
                this.spawnEnemyNoDrop(8, this.screenWidth / 4, -40, 2);
                this.spawnEnemyNoDrop(8, this.screenWidth / 4 * 3, -40, 2);
                break;
            case 9:
                this.spawnEnemyNoDrop(7, -20, this.screenHeight / 4 * 3, 6);
                this.spawnEnemyNoDrop(7, this.screenWidth + 20, this.screenHeight / 4 * 3, 4);
                break;
            case 10:
                this.spawnEnemyNoDrop(8, this.screenWidth / 4, -40, 2);
                this.spawnEnemyNoDrop(8, this.screenWidth / 2, -60, 2);
                this.spawnEnemyNoDrop(8, this.screenWidth / 4 * 3, -40, 2);
                break;
            case 11:
                this.spawnEnemyNoDrop(2, this.screenWidth / 2 - 25, -20, 2);
                this.spawnEnemyNoDrop(2, this.screenWidth / 2 - 50, -30, 2);
                this.spawnEnemyNoDrop(2, this.screenWidth / 2, -10, 2);
                this.spawnEnemyNoDrop(2, this.screenWidth / 2 + 25, -20, 2);
                this.spawnEnemyNoDrop(2, this.screenWidth / 2 + 50, -30, 2);
                break;
            case 12:
                this.spawnEnemyNoDrop(7, this.screenWidth / 3, -20, 2);
                this.spawnEnemyNoDrop(7, this.screenWidth / 3 * 2, -20, 2);
                this.spawnEnemyNoDrop(7, this.screenWidth / 3, -50, 2);
                this.spawnEnemyNoDrop(7, this.screenWidth / 3 * 2, -50, 2);
                break;
            case 13:
                this.spawnEnemyNoDrop(3, this.screenWidth / 6, -20, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 3, -50, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 6, -80, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 6 * 5, -20, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 3 * 2, -50, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 6 * 5, -80, 2);
                break;
            case 14:
                this.spawnEnemyNoDrop(3, this.screenWidth / 7, -20, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 7 * 2, -50, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 7 * 3, -80, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 7 * 6, -20, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 7 * 5, -50, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 7 * 4, -80, 2);
                break;
            case 15:
                this.spawnEnemyNoDrop(3, this.screenWidth / 2, -20, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 3, -50, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 4, -80, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 3 * 2, -50, 2);
                this.spawnEnemyNoDrop(3, this.screenWidth / 4 * 3, -80, 2);
                break;
            case 16:
                // Two carriers that drop the two weapon items the player is not using. For
                // weaponType 0 the drops are (0+1)%3+1 = 2 and (0+2)%3+1 = 3, the items for weapon
                // types 1 and 2.
                this.spawnEnemyDrop(9, this.screenWidth / 3, -20, 2, (this.weaponType + 1) % 3 + 1);
                this.spawnEnemyDrop(9, this.screenWidth / 3 * 2, -20, 2, (this.weaponType + 2) % 3 + 1);
        }

    }

    /**
     * First frees any slot more than 100 px past the sides or top, or 50 px past the bottom,
     * without starting an explosion (its counter is left as it was). Then each active enemy moves
     * by its kind's rules. Most kinds are small state machines in enemyPhase: reaching an x or y
     * limit snaps the position to it and selects the next phase.
     */
    private void moveEnemies() {
        for (int i = 0; i < this.enemyKind.length; ++i) {
            if (this.enemyX[i] < -100 || this.enemyX[i] > this.screenWidth + 100 || this.enemyY[i] < -100 || this.enemyY[i] > this.screenHeight + 50) {
                this.enemyActive[i] = false;
                this.enemyKind[i] = 0;
            }

            if (this.enemyActive[i]) {
                switch (this.enemyKind[i]) {
                    case 1:
                        // Kind 1 enters from the left, runs right, and curves down through phases
                        // 4 and 5 to x 120. It then drops to y 106, curves back left through
                        // phases 7 and 8, and leaves leftward at 3 px per tick.
                        switch (this.enemyPhase[i]) {
                            case 3:
                                this.enemyDx[i] = 3;
                                this.enemyDy[i] = 0;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyX[i] >= this.screenWidth / 2 - 10) {
                                    this.enemyX[i] = this.screenWidth / 2 - 10;
                                    this.enemyPhase[i] = 4;
                                }
                                continue;
                            case 4:
                                this.enemyDx[i] = 2;
                                this.enemyDy[i] = 1;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyX[i] >= this.screenWidth / 2 - 5) {
                                    this.enemyX[i] = this.screenWidth / 2 - 5;
                                    this.enemyPhase[i] = 5;
                                }
                                continue;
                            case 5:
                                this.enemyDx[i] = 1;
                                this.enemyDy[i] = 2;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyX[i] >= this.screenWidth / 2) {
                                    this.enemyX[i] = this.screenWidth / 2;
                                    this.enemyPhase[i] = 6;
                                }
                                continue;
                            case 6:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 3;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 3) {
                                    this.enemyY[i] = this.screenHeight / 3;
                                    this.enemyPhase[i] = 7;
                                }
                                continue;
                            case 7:
                                this.enemyDx[i] = -1;
                                this.enemyDy[i] = 2;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 3 + 5) {
                                    this.enemyY[i] = this.screenHeight / 3 + 5;
                                    this.enemyPhase[i] = 8;
                                }
                                continue;
                            case 8:
                                this.enemyDx[i] = -2;
                                this.enemyDy[i] = 1;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 3 + 10) {
                                    this.enemyY[i] = this.screenHeight / 3 + 10;
                                    this.enemyPhase[i] = 9;
                                }
                                continue;
                            case 9:
                                this.enemyDx[i] = -3;
                                this.enemyDy[i] = 0;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                continue;
                            default:
                                continue;
                        }
                    case 2:
                        // Kind 2 drops at 3 px per tick to y 160, slows to 2 px and then 1 px
                        // through y 170, 175 and 177, then climbs out at 3 px per tick until it
                        // passes 100 px above the top.
                        switch (this.enemyPhase[i]) {
                            case 1:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 2;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2 + 10) {
                                    this.enemyY[i] = this.screenHeight / 2 + 10;
                                    this.enemyPhase[i] = 4;
                                }
                                continue;
                            case 2:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 3;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2) {
                                    this.enemyY[i] = this.screenHeight / 2;
                                    this.enemyPhase[i] = 1;
                                }
                                continue;
                            case 3:
                            case 5:
                            case 6:
                            default:
                                continue;
                            case 4:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 1;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2 + 15) {
                                    this.enemyY[i] = this.screenHeight / 2 + 15;
                                    this.enemyPhase[i] = 7;
                                }
                                continue;
                            case 7:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 1;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2 + 17) {
                                    this.enemyY[i] = this.screenHeight / 2 + 17;
                                    this.enemyPhase[i] = 8;
                                }
                                continue;
                            case 8:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = -3;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                continue;
                        }
                    case 3:
                        // Kind 3 creeps 1 px per tick in its phase's direction, plus one extra
                        // pixel down every 10th tick. The waves always start it in phase 2, which
                        // is down.
                        switch (this.enemyPhase[i]) {
                            case 1:
                            default:
                                break;
                            case 2:
                                this.enemyDy[i] = 1;
                                this.enemyY[i] += this.enemyDy[i];
                                break;
                            case 3:
                                this.enemyDx[i] = -1;
                                this.enemyX[i] += this.enemyDx[i];
                                break;
                            case 4:
                                this.enemyDx[i] = 1;
                                this.enemyX[i] += this.enemyDx[i];
                        }

                        if (this.frameCount % 10 == 0) {
                            ++this.enemyY[i];
                        }
                        break;
                    case 4:
                        // Kind 4 descends 3 px per tick to y 60, then follows the ship's x at 1 px
                        // every other tick. Phase 3 means moving left, 4 moving right and 0 lined
                        // up, which paintEnemies shows.
                        if (this.enemyY[i] >= 60 && this.enemyPhase[i] == 2) {
                            this.enemyY[i] = 60;
                            if (this.enemyX[i] > this.playerX) {
                                this.enemyPhase[i] = 3;
                            } else if (this.enemyX[i] < this.playerX) {
                                this.enemyPhase[i] = 4;
                            }
                        } else if (this.enemyY[i] < 60) {
                            this.enemyDy[i] = 3;
                            this.enemyY[i] += this.enemyDy[i];
                        }

                        if (this.enemyX[i] > this.playerX && this.frameCount % 2 == 0) {
                            this.enemyPhase[i] = 3;
                            --this.enemyX[i];
                        }

                        if (this.enemyX[i] < this.playerX && this.frameCount % 2 == 0) {
                            this.enemyPhase[i] = 4;
                            ++this.enemyX[i];
                        }

                        if (this.enemyX[i] == this.playerX) {
                            this.enemyPhase[i] = 0;
                        }
                        break;
                    case 5:
                        // Kind 5 holds at y 50 while in phase 2 and follows the ship's x like kind
                        // 4.
                        if (this.enemyY[i] >= 50 && this.enemyPhase[i] == 2) {
                            this.enemyY[i] = 50;
                        } else {
                            this.enemyDy[i] = 3;
                            this.enemyY[i] += this.enemyDy[i];
                        }

                        if (this.enemyX[i] > this.playerX && this.frameCount % 2 == 0) {
                            --this.enemyX[i];
                        }

                        if (this.enemyX[i] < this.playerX && this.frameCount % 2 == 0) {
                            ++this.enemyX[i];
                        }
                        break;
                    case 6:
                        // Kind 6 drifts 1 px per tick toward the centre line while running the
                        // same dive-and-climb phases as kind 2, at speeds 4, 3, 2, 1 and then -4.
                        if (this.enemyX[i] <= this.screenWidth / 2) {
                            this.enemyDx[i] = 1;
                        } else {
                            this.enemyDx[i] = -1;
                        }

                        switch (this.enemyPhase[i]) {
                            case 1:
                                this.enemyDy[i] = 3;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2 + 10) {
                                    this.enemyY[i] = this.screenHeight / 2 + 10;
                                    this.enemyPhase[i] = 4;
                                }
                                break;
                            case 2:
                                this.enemyDy[i] = 4;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2) {
                                    this.enemyY[i] = this.screenHeight / 2;
                                    this.enemyPhase[i] = 1;
                                }
                                break;
                            case 3:
                            case 5:
                            case 6:
                            default:
                                break;
                            case 4:
                                this.enemyDy[i] = 2;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2 + 15) {
                                    this.enemyY[i] = this.screenHeight / 2 + 15;
                                    this.enemyPhase[i] = 7;
                                }
                                break;
                            case 7:
                                this.enemyDy[i] = 1;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2 + 17) {
                                    this.enemyY[i] = this.screenHeight / 2 + 17;
                                    this.enemyPhase[i] = 8;
                                }
                                break;
                            case 8:
                                this.enemyDy[i] = -4;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                        }
                        break;
                    case 7:
                        // Kind 7 sinks 1 px per tick in phase 2. Entering from the right (phase 4)
                        // it slides left to x 195, and from the left (phase 6) right to x 45; it
                        // then rises 1 px per tick in phase 8.
                        switch (this.enemyPhase[i]) {
                            case 2:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 1;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                break;
                            case 4:
                                this.enemyDx[i] = -1;
                                this.enemyDy[i] = 0;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyX[i] < this.screenWidth / 4 * 3 + 15) {
                                    this.enemyX[i] = this.screenWidth / 4 * 3 + 15;
                                    this.enemyPhase[i] = 8;
                                }
                                break;
                            case 6:
                                this.enemyDx[i] = 1;
                                this.enemyDy[i] = 0;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyX[i] > this.screenWidth / 4 - 15) {
                                    this.enemyX[i] = this.screenWidth / 4 - 15;
                                    this.enemyPhase[i] = 8;
                                }
                                break;
                            case 8:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = -1;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                        }
                        break;
                    default:
                        break;
                    case 8:
                        // Kind 8 sinks 1 px per tick, except between ages 85 and 160, when it
                        // hovers while it fires.
                        if (this.enemyPhase[i] == 2) {
                            if (this.enemyAge[i] <= 160 && this.enemyAge[i] >= 85) {
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 0;
                            } else {
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 1;
                            }

                            this.enemyX[i] += this.enemyDx[i];
                            this.enemyY[i] += this.enemyDy[i];
                        }
                        break;
                    case 9:
                        // Kind 9 follows kind 2's phases at 2 px per tick and climbs out at 2 px.
                        switch (this.enemyPhase[i]) {
                            case 1:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 2;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2 + 10) {
                                    this.enemyY[i] = this.screenHeight / 2 + 10;
                                    this.enemyPhase[i] = 4;
                                }
                                break;
                            case 2:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 2;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2) {
                                    this.enemyY[i] = this.screenHeight / 2;
                                    this.enemyPhase[i] = 1;
                                }
                                break;
                            case 3:
                            case 5:
                            case 6:
                            default:
                                break;
                            case 4:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 1;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2 + 15) {
                                    this.enemyY[i] = this.screenHeight / 2 + 15;
                                    this.enemyPhase[i] = 7;
                                }
                                break;
                            case 7:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 1;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                                if (this.enemyY[i] >= this.screenHeight / 2 + 17) {
                                    this.enemyY[i] = this.screenHeight / 2 + 17;
                                    this.enemyPhase[i] = 8;
                                }
                                break;
                            case 8:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = -2;
                                this.enemyX[i] += this.enemyDx[i];
                                this.enemyY[i] += this.enemyDy[i];
                        }
                }
            }
        }

    }

    /**
     * Ages every active enemy by one tick and fires by kind and age. Aimed shots use
     * computeAimVector at speed 4, about 3.6 px per tick along the main axis. The rule age >= 24
     * with age % 20 == 0 fires at ages 40, 60, 80 and so on.
     */
    private void fireEnemyBullets() {
        for (int i = 0; i < this.enemyActive.length; ++i) {
            if (this.enemyActive[i]) {
                ++this.enemyAge[i];
                switch (this.enemyKind[i]) {
                    case 1:
                    default:
                        break;
                    case 2:
                        // Kind 2 fires a single aimed shot at age 34.
                        if (this.enemyAge[i] == 34) {
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY, 4);
                            this.addEnemyBullet(5, this.enemyX[i], this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                        }
                        break;
                    case 3:
                        // Kind 3 fires an aimed shot on ticks when its y is exactly 160 or 240
                        // (half or three quarters of the height). This is skipped on every 20th
                        // tick while it is in the middle third of the screen width.
                        if (!(this.enemyX[i] >= this.screenWidth / 3 && this.enemyX[i] <= this.screenWidth / 3 * 2 && this.frameCount % 20 == 0) && (this.enemyY[i] == this.screenHeight / 4 * 3 || this.enemyY[i] == this.screenHeight / 2)) {
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY, 4);
                            this.addEnemyBullet(5, this.enemyX[i], this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                        }
                        break;
                    case 4:
                        if (this.enemyAge[i] >= 24 && this.enemyAge[i] % 20 == 0) {
                            // Kind 4 fires four type-6 bullets fanning downward and one aimed
                            // type-5 shot.
                            this.addEnemyBullet(6, this.enemyX[i] - 5, this.enemyY[i], -5, 40);
                            this.addEnemyBullet(6, this.enemyX[i] + 5, this.enemyY[i], 5, 40);
                            this.addEnemyBullet(6, this.enemyX[i] - 15, this.enemyY[i] - 5, -15, 20);
                            this.addEnemyBullet(6, this.enemyX[i] + 15, this.enemyY[i] - 5, 15, 20);
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY, 4);
                            this.addEnemyBullet(5, this.enemyX[i], this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                        }
                        break;
                    case 5:
                        if (this.enemyAge[i] >= 24 && this.enemyAge[i] % 20 == 0) {
                            this.addEnemyBullet(5, this.enemyX[i] - 5, this.enemyY[i], -20, 40);
                            this.addEnemyBullet(5, this.enemyX[i], this.enemyY[i] + 5, 0, 40);
                            this.addEnemyBullet(5, this.enemyX[i] + 5, this.enemyY[i], 20, 40);
                        }
                        break;
                    case 6:
                        if (this.enemyAge[i] >= 24 && this.enemyAge[i] % 15 == 0) {
                            // Three shots aimed 15 px left of, 9 px below and 15 px right of the
                            // ship, so they bracket it.
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX - 15, this.playerY, 4);
                            this.addEnemyBullet(5, this.enemyX[i], this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY + 9, 4);
                            this.addEnemyBullet(5, this.enemyX[i], this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX + 15, this.playerY, 4);
                            this.addEnemyBullet(5, this.enemyX[i], this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                        }
                        break;
                    case 7:
                        // In phase 8 kind 7 fires an aimed shot every 20 ticks. In phase 2 it
                        // fires a three-shot bracket on ticks when its y is exactly 160.
                        if (this.enemyPhase[i] == 8 && this.enemyAge[i] % 20 == 0) {
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY, 4);
                            this.addEnemyBullet(5, this.enemyX[i], this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                        }

                        if (this.enemyPhase[i] == 2 && this.enemyY[i] == this.screenHeight / 2) {
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX - 15, this.playerY, 4);
                            this.addEnemyBullet(5, this.enemyX[i], this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY + 9, 4);
                            this.addEnemyBullet(5, this.enemyX[i], this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX + 15, this.playerY, 4);
                            this.addEnemyBullet(5, this.enemyX[i], this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                        }
                        break;
                    case 8:
                        // At ages 85 to 95 and again 125 to 135, kind 8 fires three pairs 20 px
                        // apart. Each pair is aimed 10 px left of the ship, at 5 px above, level,
                        // and 5 px below in turn.
                        if (this.enemyAge[i] == 85 || this.enemyAge[i] == 125) {
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX - 10, this.playerY - 5, 4);
                            this.addEnemyBullet(5, this.enemyX[i] - 10, this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                            this.addEnemyBullet(5, this.enemyX[i] + 10, this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                        }

                        if (this.enemyAge[i] == 90 || this.enemyAge[i] == 130) {
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX - 10, this.playerY, 4);
                            this.addEnemyBullet(5, this.enemyX[i] - 10, this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                            this.addEnemyBullet(5, this.enemyX[i] + 10, this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                        }

                        if (this.enemyAge[i] == 95 || this.enemyAge[i] == 135) {
                            this.aimVector = computeAimVector(this.enemyX[i], this.enemyY[i], this.playerX - 10, this.playerY + 5, 4);
                            this.addEnemyBullet(5, this.enemyX[i] - 10, this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                            this.addEnemyBullet(5, this.enemyX[i] + 10, this.enemyY[i], this.aimVector[0], this.aimVector[1]);
                        }
                }
            }
        }

    }

    /**
     * Ends an enemy. It fires the kind's death bullets, drops its item, scores it, and frees the
     * slot (kind 0) while starting its explosion at step 0. spawnEnemy will not reuse the slot
     * until the explosion reaches step 18. Kind 2 fires one aimed shot, kinds 3 and 7 three shots
     * fanned toward the ship's side, kind 4 six aimed shots bracketing the ship, and kind 8 an
     * eight-way ring.
     */
    private void killEnemy(int enemyIndex) {
        if (this.enemyKind[enemyIndex] == 2) {
            this.aimVector = computeAimVector(this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.playerX, this.playerY, 4);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.aimVector[0], this.aimVector[1]);
        }

        if (this.enemyKind[enemyIndex] == 3 || this.enemyKind[enemyIndex] == 7) {
            // The fan goes sideways and down toward the side the ship is on. An equal x counts as
            // the ship being to the right.
            if (this.enemyX[enemyIndex] <= this.playerX) {
                this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], 30, 10);
                this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], 20, 20);
                this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], 10, 30);
            } else {
                this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], -30, 10);
                this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], -20, 20);
                this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], -10, 30);
            }
        }

        if (this.enemyKind[enemyIndex] == 4) {
            this.aimVector = computeAimVector(this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.playerX - 15, this.playerY, 4);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.aimVector[0], this.aimVector[1]);
            this.aimVector = computeAimVector(this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.playerX, this.playerY + 9, 4);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.aimVector[0], this.aimVector[1]);
            this.aimVector = computeAimVector(this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.playerX + 15, this.playerY, 4);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.aimVector[0], this.aimVector[1]);
            this.aimVector = computeAimVector(this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.playerX - 30, this.playerY, 4);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.aimVector[0], this.aimVector[1]);
            this.aimVector = computeAimVector(this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.playerX, this.playerY + 18, 4);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.aimVector[0], this.aimVector[1]);
            this.aimVector = computeAimVector(this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.playerX + 30, this.playerY, 4);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], this.aimVector[0], this.aimVector[1]);
        }

        if (this.enemyKind[enemyIndex] == 8) {
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], -20, -20);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], 0, -30);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], 20, -20);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], -30, 0);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], 30, 0);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], -20, 20);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], 0, 30);
            this.addEnemyBullet(5, this.enemyX[enemyIndex], this.enemyY[enemyIndex], 20, 20);
        }

        switch (this.enemyDrop[enemyIndex]) {
            case 0:
                this.spawnItem(0, this.enemyX[enemyIndex], this.enemyY[enemyIndex]);
                break;
            case 1:
                this.spawnItem(1, this.enemyX[enemyIndex], this.enemyY[enemyIndex]);
                break;
            case 2:
                this.spawnItem(2, this.enemyX[enemyIndex], this.enemyY[enemyIndex]);
                break;
            case 3:
                this.spawnItem(3, this.enemyX[enemyIndex], this.enemyY[enemyIndex]);
        }

        this.addScore(this.enemyScore[enemyIndex]);
        this.enemyActive[enemyIndex] = false;
        this.enemyFlashTimer[enemyIndex] = 0;
        this.enemyKind[enemyIndex] = 0;
    }

    /**
     * Public so that Boss can use it. Claims the first free of the 100 slots, storing the position
     * times 10 with a velocity in tenths of a pixel per tick; with every slot busy the bullet is
     * dropped. For example, (5, 120, 50, 0, 30) starts at (1200, 500) and falls 3 px per tick.
     */
    public final void addEnemyBullet(int type, int x, int y, int dx, int dy) {
        int i = 0;

        while (i < 100) {
            if (this.enemyBulletActive[i]) {
                ++i;
            } else {
                this.enemyBulletActive[i] = true;
                this.enemyBulletType[i] = type;
                this.enemyBulletX[i] = 10 * x;
                this.enemyBulletY[i] = 10 * y;
                this.enemyBulletVelX[i] = dx;
                this.enemyBulletVelY[i] = dy;
                break;
            }
        }

    }

    /**
     * Runs updateEnemyBullets (bursts, bounds and hits) first, then draws each active bullet by
     * type. Types 1 to 6 take a frame from a strip of two or four frames under a clip; types 0 and
     * 7 draw the whole image centred.
     */
    private void paintEnemyBullets(Graphics graphics) {
        this.updateEnemyBullets();

        for (int i = 0; i < 100; ++i) {
            // Only types 0 to 7 have an image, so any other type is skipped.
            if (this.enemyBulletActive[i] && this.enemyBulletType[i] <= 7) {
                switch (this.enemyBulletType[i]) {
                    case 0:
                    default:
                        graphics.drawImage(this.enemyBulletImages[this.enemyBulletType[i]], this.enemyBulletX[i] / 10, this.enemyBulletY[i] / 10, 3);
                        break;
                    case 1:
                        graphics.setClip(this.enemyBulletX[i] / 10 - 5, this.enemyBulletY[i] / 10 - 4, 10, 8);
                        if (this.frameCount % 4 < 2) {
                            graphics.drawImage(this.enemyBulletImages[1], this.enemyBulletX[i] / 10 - 5, this.enemyBulletY[i] / 10 - 4, 20);
                        } else {
                            graphics.drawImage(this.enemyBulletImages[1], this.enemyBulletX[i] / 10 - 15, this.enemyBulletY[i] / 10 - 4, 20);
                        }
                        break;
                    case 2:
                        graphics.setClip(this.enemyBulletX[i] / 10 - 5, this.enemyBulletY[i] / 10 - 1, 10, 3);
                        if (this.frameCount % 4 < 2) {
                            graphics.drawImage(this.enemyBulletImages[2], this.enemyBulletX[i] / 10 - 5, this.enemyBulletY[i] / 10 - 1, 20);
                        } else {
                            graphics.drawImage(this.enemyBulletImages[2], this.enemyBulletX[i] / 10 - 5, this.enemyBulletY[i] / 10 - 4, 20);
                        }
                        break;
                    case 3:
                        graphics.setClip(this.enemyBulletX[i] / 10 - 8, this.enemyBulletY[i] / 10 - 8, 17, 17);
                        if (this.frameCount % 4 < 2) {
                            graphics.drawImage(this.enemyBulletImages[3], this.enemyBulletX[i] / 10 - 8, this.enemyBulletY[i] / 10 - 8, 20);
                        } else {
                            graphics.drawImage(this.enemyBulletImages[3], this.enemyBulletX[i] / 10 - 25, this.enemyBulletY[i] / 10 - 8, 20);
                        }
                        break;
                    case 4:
                        graphics.setClip(this.enemyBulletX[i] / 10 - 1, this.enemyBulletY[i] / 10 - 5, 3, 10);
                        if (this.frameCount % 4 < 2) {
                            graphics.drawImage(this.enemyBulletImages[4], this.enemyBulletX[i] / 10 - 1, this.enemyBulletY[i] / 10 - 5, 20);
                        } else {
                            graphics.drawImage(this.enemyBulletImages[4], this.enemyBulletX[i] / 10 - 4, this.enemyBulletY[i] / 10 - 5, 20);
                        }
                        break;
                    case 5:
                        graphics.setClip(this.enemyBulletX[i] / 10 - 2, this.enemyBulletY[i] / 10 - 2, 5, 4);
                        if (this.frameCount % 4 < 2) {
                            graphics.drawImage(this.enemyBulletImages[5], this.enemyBulletX[i] / 10 - 2, this.enemyBulletY[i] / 10 - 2, 20);
                        } else {
                            graphics.drawImage(this.enemyBulletImages[5], this.enemyBulletX[i] / 10 - 7, this.enemyBulletY[i] / 10 - 2, 20);
                        }
                        break;
                    case 6:
                        graphics.setClip(this.enemyBulletX[i] / 10 - 3, this.enemyBulletY[i] / 10 - 3, 6, 7);
                        if (this.frameCount % 8 < 2) {
                            graphics.drawImage(this.enemyBulletImages[6], this.enemyBulletX[i] / 10 - 3, this.enemyBulletY[i] / 10 - 3, 20);
                        } else if (this.frameCount % 8 < 4 && this.frameCount % 8 >= 2) {
                            graphics.drawImage(this.enemyBulletImages[6], this.enemyBulletX[i] / 10 - 9, this.enemyBulletY[i] / 10 - 3, 20);
                        } else if (this.frameCount % 8 < 6 && this.frameCount % 8 >= 4) {
                            graphics.drawImage(this.enemyBulletImages[6], this.enemyBulletX[i] / 10 - 15, this.enemyBulletY[i] / 10 - 3, 20);
                        } else if (this.frameCount % 8 < 8 && this.frameCount % 8 >= 6) {
                            graphics.drawImage(this.enemyBulletImages[6], this.enemyBulletX[i] / 10 - 21, this.enemyBulletY[i] / 10 - 3, 20);
                        }
                }

                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
        }

    }

    /**
     * Moves every active enemy bullet by its velocity. Type 2 bounces off the side edges by
     * reversing velX. Type 4, once at or below the bottom edge, is re-aimed at the ship, so boss
     * pattern 11 shots strike the floor and then turn toward the player.
     */
    private void moveEnemyBullets() {
        for (int i = 0; i < 100; ++i) {
            if (this.enemyBulletActive[i]) {
                if (this.enemyBulletType[i] == 2 && (this.enemyBulletX[i] / 10 <= 0 || this.enemyBulletX[i] / 10 >= this.screenWidth)) {
                    this.enemyBulletVelX[i] = -this.enemyBulletVelX[i];
                }

                if (this.enemyBulletType[i] == 4 && this.enemyBulletY[i] / 10 >= this.screenHeight) {
                    this.aimVector = computeAimVector(this.enemyBulletX[i] / 10, this.enemyBulletY[i] / 10, this.playerX, this.playerY, 4);
                    this.enemyBulletVelX[i] = this.aimVector[0];
                    this.enemyBulletVelY[i] = this.aimVector[1];
                }

                this.enemyBulletX[i] += this.enemyBulletVelX[i];
                this.enemyBulletY[i] += this.enemyBulletVelY[i];
            }
        }

    }

    /**
     * Runs during paint. A type-3 bullet reaching y 280 bursts into 16 type-5 bullets using the
     * even indexes 0 to 30, a full turn, each part doubled to at most 2 px per tick. Bullets more
     * than 10 px off screen are then removed. The rest are tested against each pod (8 px across, 5
     * px down) before the ship (5 by 6 px), so a pod in the way absorbs the bullet.
     */
    private void updateEnemyBullets() {
        for (int i = 0; i < 100; ++i) {
            if (this.enemyBulletActive[i]) {
                // A falling type 3 bullet bursts into a ring near the bottom of the screen
                if (this.enemyBulletType[i] == 3 && this.enemyBulletY[i] / 10 >= this.screenHeight - 40) {
                    // The burst origin is in whole pixels, as addEnemyBullet expects.
                    int bulX = this.enemyBulletX[i] / 10;
                    int bulY = this.enemyBulletY[i] / 10;
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[0] * 2, this.sinTable[0] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[2] * 2, this.sinTable[2] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[4] * 2, this.sinTable[4] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[6] * 2, this.sinTable[6] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[8] * 2, this.sinTable[8] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[10] * 2, this.sinTable[10] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[12] * 2, this.sinTable[12] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[14] * 2, this.sinTable[14] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[16] * 2, this.sinTable[16] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[18] * 2, this.sinTable[18] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[20] * 2, this.sinTable[20] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[22] * 2, this.sinTable[22] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[24] * 2, this.sinTable[24] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[26] * 2, this.sinTable[26] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[28] * 2, this.sinTable[28] * 2);
                    this.addEnemyBullet(5, bulX, bulY, this.cosTable[30] * 2, this.sinTable[30] * 2);
                    this.enemyBulletActive[i] = false;
                }

                // Bounds are in tenths: -100 to 2500 across and -100 to 3300 down, which is 10 px
                // outside each edge.
                if (this.enemyBulletX[i] >= -100 && this.enemyBulletX[i] <= this.screenWidth * 10 + 100 && this.enemyBulletY[i] >= -100 && this.enemyBulletY[i] <= this.screenHeight * 10 + 100) {
                    if (this.alive && Math.abs(this.enemyBulletX[i] / 10 - this.optionX[0]) <= 8 && Math.abs(this.enemyBulletY[i] / 10 - this.optionY[0]) <= 5) {
                        this.enemyBulletActive[i] = false;
                    } else if (this.alive && Math.abs(this.enemyBulletX[i] / 10 - this.optionX[1]) <= 8 && Math.abs(this.enemyBulletY[i] / 10 - this.optionY[1]) <= 5) {
                        this.enemyBulletActive[i] = false;
                    } else if (this.alive && Math.abs(this.enemyBulletX[i] / 10 - this.playerX) <= 5 && Math.abs(this.enemyBulletY[i] / 10 - this.playerY) <= 6) {
                        this.enemyBulletActive[i] = false;
                        // onPlayerHit ignores the hit while invincible, but the bullet is used up
                        // either way.
                        this.onPlayerHit();
                    }
                } else {
                    this.enemyBulletActive[i] = false;
                }
            }
        }

    }

    /**
     * itemImage holds eight 18-px frames, two per item type, alternating every five ticks. For
     * example, type 3 uses frames 6 and 7, at offsets -117 and -135.
     */
    private void paintItems(Graphics graphics) {
        for (int i = 0; i < this.itemActive.length; ++i) {
            graphics.setClip(this.itemX[i] - 9, this.itemY[i] - 9, 18, 18);
            if (this.itemActive[i]) {
                switch (this.itemType[i]) {
                    case 0:
                        if (this.frameCount % 10 < 5) {
                            graphics.drawImage(itemImage, this.itemX[i] - 9, this.itemY[i] - 9, 20);
                        } else {
                            graphics.drawImage(itemImage, this.itemX[i] - 27, this.itemY[i] - 9, 20);
                        }
                        break;
                    case 1:
                        if (this.frameCount % 10 < 5) {
                            graphics.drawImage(itemImage, this.itemX[i] - 45, this.itemY[i] - 9, 20);
                        } else {
                            graphics.drawImage(itemImage, this.itemX[i] - 63, this.itemY[i] - 9, 20);
                        }
                        break;
                    case 2:
                        if (this.frameCount % 10 < 5) {
                            graphics.drawImage(itemImage, this.itemX[i] - 81, this.itemY[i] - 9, 20);
                        } else {
                            graphics.drawImage(itemImage, this.itemX[i] - 99, this.itemY[i] - 9, 20);
                        }
                        break;
                    case 3:
                        if (this.frameCount % 10 < 5) {
                            graphics.drawImage(itemImage, this.itemX[i] - 99 - 18, this.itemY[i] - 9, 20);
                        } else {
                            graphics.drawImage(itemImage, this.itemX[i] - 99 - 36, this.itemY[i] - 9, 20);
                        }
                }
            }
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Starts an item in the first free of the 10 slots, heading up (direction 8) with four steps
     * to go. If all slots are busy, the item is lost.
     */
    private void spawnItem(int type, int x, int y) {
        int i = 0;

        while (i < this.itemActive.length) {
            if (this.itemActive[i]) {
                ++i;
            } else {
                this.itemActive[i] = true;
                this.itemType[i] = type;
                this.itemLife[i] = 8;
                this.itemState[i] = 4;
                this.itemX[i] = x;
                this.itemY[i] = y;
                break;
            }
        }

    }

    /**
     * Every other tick an item takes one step and counts down itemState. After four steps it turns
     * to the next direction, 8, 7, 4, 1, 2, 3, 6, 9 and back to 8, tracing an anticlockwise circle
     * on screen once every 64 ticks. An extra pixel down every fourth tick makes the circle drift
     * down 16 px per lap until collectItems removes the item below the screen.
     */
    private void moveItems() {
        for (int i = 0; i < this.itemActive.length; ++i) {
            if (this.itemActive[i] && this.frameCount % 2 == 0 && this.itemState[i] >= 0) {
                --this.itemState[i];
                switch (this.itemLife[i]) {
                    case 1:
                        this.itemVelX[i] = -2;
                        this.itemVelY[i] = 2;
                        if (this.itemState[i] == 0) {
                            this.itemLife[i] = 2;
                            this.itemState[i] = 4;
                        }
                        break;
                    case 2:
                        this.itemVelX[i] = 0;
                        this.itemVelY[i] = 3;
                        if (this.itemState[i] == 0) {
                            this.itemLife[i] = 3;
                            this.itemState[i] = 4;
                        }
                        break;
                    case 3:
                        this.itemVelX[i] = 2;
                        this.itemVelY[i] = 2;
                        if (this.itemState[i] == 0) {
                            this.itemLife[i] = 6;
                            this.itemState[i] = 4;
                        }
                        break;
                    case 4:
                        this.itemVelX[i] = -3;
                        this.itemVelY[i] = 0;
                        if (this.itemState[i] == 0) {
                            this.itemLife[i] = 1;
                            this.itemState[i] = 4;
                        }
                        break;
                    case 6:
                        this.itemVelX[i] = 3;
                        this.itemVelY[i] = 0;
                        if (this.itemState[i] == 0) {
                            this.itemLife[i] = 9;
                            this.itemState[i] = 4;
                        }
                        break;
                    case 7:
                        this.itemVelX[i] = -2;
                        this.itemVelY[i] = -2;
                        if (this.itemState[i] == 0) {
                            this.itemLife[i] = 4;
                            this.itemState[i] = 4;
                        }
                        break;
                    case 8:
                        this.itemVelX[i] = 0;
                        this.itemVelY[i] = -3;
                        if (this.itemState[i] == 0) {
                            this.itemLife[i] = 7;
                            this.itemState[i] = 4;
                        }
                        break;
                    case 9:
                        this.itemVelX[i] = 2;
                        this.itemVelY[i] = -2;
                        if (this.itemState[i] == 0) {
                            this.itemLife[i] = 8;
                            this.itemState[i] = 4;
                        }
                }

                this.itemX[i] += this.itemVelX[i];
                this.itemY[i] += this.itemVelY[i];
                if (this.frameCount % 4 == 0) {
                    ++this.itemY[i];
                }
            }
        }

    }

    /**
     * The pickup box reaches 21 px across and 12 px down from the ship centre, and a pickup also
     * grants 30 invincible ticks. Items that drift below y 330 are cleared.
     */
    private void collectItems() {
        for (int i = 0; i < this.itemActive.length; ++i) {
            if (this.alive && this.itemActive[i] && Math.abs(this.playerX - this.itemX[i]) <= 21 && Math.abs(this.playerY - this.itemY[i]) <= 12) {
                this.pickupItem(this.itemType[i]);
                this.invincibleTimer = 30;
                this.itemActive[i] = false;
            }

            if (this.itemY[i] >= this.screenHeight + 10) {
                this.itemActive[i] = false;
            }
        }

    }

    /**
     * Returns a velocity in tenths of a pixel toward the target. The longer axis gets ±9 and the
     * other ±9 * short / long by integer division, both then multiplied by speed. The branch makes
     * the divisor the larger, non-zero distance, and equal distances (including the target sitting
     * on the origin) give ±9 on both axes. For example, (100, 50) to (120, 150) at speed 4 gives y
     * = 9 and x = 20 * 9 / 100 = 1, so it returns {4, 36}.
     */
    public static int[] computeAimVector(int originX, int originY, int targetX, int targetY, int speed) {
        int xDir;
        int yDir;
        if (Math.abs(originX - targetX) > Math.abs(originY - targetY)) {
            if (targetX < originX) {
                xDir = -9;
            } else {
                xDir = 9;
            }

            if (targetY < originY) {
                yDir = -(Math.abs(originY - targetY) * 9 / Math.abs(originX - targetX));
            } else {
                yDir = Math.abs(originY - targetY) * 9 / Math.abs(originX - targetX);
            }
        } else if (Math.abs(originX - targetX) < Math.abs(originY - targetY)) {
            if (targetY < originY) {
                yDir = -9;
            } else {
                yDir = 9;
            }

            if (targetX < originX) {
                xDir = -(Math.abs(originX - targetX) * 9 / Math.abs(originY - targetY));
            } else {
                xDir = Math.abs(originX - targetX) * 9 / Math.abs(originY - targetY);
            }
        } else {
            if (targetY < originY) {
                yDir = -9;
            } else {
                yDir = 9;
            }

            if (targetX < originX) {
                xDir = -9;
            } else {
                xDir = 9;
            }
        }

        return new int[]{xDir * speed, yDir * speed};
    }

    /**
     * Helper text is always white, so callers wanting another colour draw directly.
     */
    private static void drawText(String text, int x, int y, int anchor, Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Console output only, used by loadStageImages to report the tick of a failed load.
     */
    private static void logMessage(String msg) {
        System.out.println(msg);
    }

    /**
     * Confirm screen for menu items 2 and 5. The overlay image is reloaded on each paint; if that
     * fails, the previous image stays. The question depends on mainMenuItem. 'No' sits bottom-left
     * and 'yes' bottom-right, matching keyPressed state 101, where -6 backs out and -7 accepts.
     */
    private void paintExitConfirm(Graphics graphics, int width, int height) {
        try {
            this.overlayImage = Image.createImage("/last.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(8421504);
        graphics.drawRect(0, 0, width - 1, height - 1);
        graphics.setColor(16777215);
        graphics.drawImage(this.overlayImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
        if (mainMenuItem == 2) {
            graphics.drawString("你确认要访问游戏频道？", width >> 1, height >> 1, 33);
        } else {
            graphics.drawString("退出游戏", width >> 1, height >> 1, 33);
        }

        graphics.drawString("否", 3, height - 2, 36);
        graphics.drawString("是", width - 3, height - 2, 40);
    }

    /**
     * Draws the exit page and also acts on the key here, because state 105 has no case in
     * keyPressed. Key -7 stops the loop and destroys the MIDlet, and -6 first opens homeUrl.
     * lastKey is then set to 8888, so one press acts only once.
     */
    private void paintExitPage(Graphics graphics, int width, int height) {
        try {
            this.overlayImage = Image.createImage("/last.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] lines = new String[]{"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"};
        // The current font is saved and restored, so later painting is not left using the small
        // font.
        Font previousFont = graphics.getFont();
        graphics.setFont(smallFont);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(8421504);
        graphics.drawRect(0, 0, width - 1, height - 1);
        graphics.setColor(16777215);
        graphics.drawImage(this.overlayImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);

        for (int i = 0; i < lines.length; ++i) {
            graphics.drawString(lines[i], width >> 1, height / 3 + i * (smallFont.getHeight() + 4), 17);
        }

        graphics.setColor(16777215);
        graphics.drawString("确定", 3, height - 2, 36);
        graphics.drawString("退出", width - 3, height - 2, 40);
        graphics.setFont(previousFont);
        // Always true when reached from renderFrame's case 105.
        switch (this.state) {
            case 105:
                switch (this.lastKey) {
                    case -7:
                        try {
                            this.appRunning = false;
                            this.midlet.destroyApp(false);
                            this.midlet.notifyDestroyed();
                        } catch (Exception e) {
                        }

                        this.lastKey = 8888;
                        return;
                    case -6:
                        try {
                            GameMidlet.instance.platformRequest(this.homeUrl);
                            this.appRunning = false;
                            this.midlet.destroyApp(false);
                            this.midlet.notifyDestroyed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        this.lastKey = 8888;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * The bold font is used only to place the two labels; the text is drawn in whatever font the
     * Graphics already holds.
     */
    private void paintReturnConfirm(Graphics graphics) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(-1);
        graphics.drawString("确认回菜单", this.screenWidth >> 1, this.screenHeight >> 1, 17);
        graphics.drawString("是", 2, this.screenHeight - font.getHeight(), 0);
        graphics.drawString("否", this.screenWidth - font.stringWidth("否"), this.screenHeight - font.getHeight(), 0);
    }

    /**
     * Shown in state 88 after the canvas was hidden. keyPressed resumes on any key.
     */
    private void paintPauseMessage(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(-1);
        graphics.drawString("游戏暂停", this.screenWidth >> 1, this.screenHeight >> 1, 17);
        graphics.drawString("按任意键继续", this.screenWidth >> 1, (this.screenHeight >> 1) + 20, 17);
    }

    /**
     * Writes five bytes into record 1 of the LD store: the current stage and the four unlock
     * flags. It replaces the record if the store already has one. write keeps the low byte of each
     * int, enough for values 0 to 4. Any failure is printed and otherwise ignored.
     */
    private void saveProgress() {
        try {
            RecordStore store = RecordStore.openRecordStore("LD", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.write(this.stage);
            out.write(this.stage1Cleared);
            out.write(this.stage2Cleared);
            out.write(this.stage3Cleared);
            out.write(this.stage4Cleared);
            byte[] data = stream.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            stream.close();
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't save Role RMS");
        }
    }

    /**
     * Reads the five bytes back in the order saveProgress wrote them. With no record, the fields
     * keep their defaults: stage 1 and all flags 0. read returns -1 for any byte past the end of a
     * shorter record.
     */
    private void loadProgress() {
        try {
            RecordStore store = RecordStore.openRecordStore("LD", true);
            if (store.getNumRecords() > 0) {
                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream in = new DataInputStream(stream);
                this.stage = in.read();
                this.stage1Cleared = in.read();
                this.stage2Cleared = in.read();
                this.stage3Cleared = in.read();
                this.stage4Cleared = in.read();
                in.close();
                stream.close();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't load Role RMS");
        }
    }

    /**
     * Lists the four stages 20 px apart from mid-screen, with the cursor row in red. Stage 1 is
     * always shown as open, and stages 2 to 4 show open or locked from the same flags that
     * keyPressed state 106 tests before starting.
     */
    private void paintStageSelect(Graphics graphics) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(-1);
        if (this.stageCursor == 1) {
            graphics.setColor(16711680);
            graphics.drawString("第一关(开启)", this.screenWidth >> 1, this.screenHeight >> 1, 17);
            graphics.setColor(-1);
        } else {
            graphics.drawString("第一关(开启)", this.screenWidth >> 1, this.screenHeight >> 1, 17);
        }

        if (this.stageCursor == 2) {
            graphics.setColor(16711680);
            if (this.stage2Cleared == 2) {
                graphics.drawString("第二关(开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 20, 17);
            } else {
                graphics.drawString("第二关(未开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 20, 17);
            }

            graphics.setColor(-1);
        } else if (this.stage2Cleared == 2) {
            graphics.drawString("第二关(开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 20, 17);
        } else {
            graphics.drawString("第二关(未开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 20, 17);
        }

        if (this.stageCursor == 3) {
            graphics.setColor(16711680);
            if (this.stage3Cleared == 3) {
                graphics.drawString("第三关(开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 40, 17);
            } else {
                graphics.drawString("第三关(未开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 40, 17);
            }

            graphics.setColor(-1);
        } else if (this.stage3Cleared == 3) {
            graphics.drawString("第三关(开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 40, 17);
        } else {
            graphics.drawString("第三关(未开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 40, 17);
        }

        if (this.stageCursor == 4) {
            graphics.setColor(16711680);
            if (this.stage4Cleared == 4) {
                graphics.drawString("第四关(开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 60, 17);
            } else {
                graphics.drawString("第四关(未开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 60, 17);
            }

            graphics.setColor(-1);
        } else if (this.stage4Cleared == 4) {
            graphics.drawString("第四关(开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 60, 17);
        } else {
            graphics.drawString("第四关(未开启)", this.screenWidth >> 1, (this.screenHeight >> 1) + 60, 17);
        }

        graphics.setColor(16711680);
        graphics.drawString("进入", 2, this.screenHeight - font.getHeight(), 0);
        graphics.drawString("返回", this.screenWidth - font.stringWidth("返回"), this.screenHeight - font.getHeight(), 0);
    }

    /**
     * One stage boss. It enters at y -80 and descends 1 px per tick until y 50, where it becomes
     * engaged; from then on it can take damage and its attackFrame runs. BattleCanvas.updateBoss
     * drives it and picks the pattern to fire, damage comes through damageBoss, and defeat through
     * onBossDefeated.
     */
    private class Boss {
        /**
         * Centre of the boss in screen pixels. Hits and the body-contact box are measured from
         * here.
         */
        public int posX;
        public int posY;
        public int velX;
        public int velY;
        /**
         * Current and starting hit points. Fractions of maxHealth (a half, a third, two thirds)
         * switch several patterns to other variants.
         */
        public int health;
        public int maxHealth;
        public int scoreValue;
        /**
         * True until defeat. While it is false the boss takes no damage, fires nothing and is not
         * moved.
         */
        public boolean active = true;
        /**
         * Set once the boss reaches y 50. It enables damage and the attackFrame clock.
         */
        public boolean engaged = false;
        /**
         * Makes the first onBossDefeated call the only one that adds score and starts the flash.
         */
        public boolean defeated = false;
        public Image sprite;
        /**
         * Explosion step, raised once per paint while the explosion plays.
         */
        public int explodeTimer = 0;
        /**
         * Position in the attack cycle, from 0 to cycleLength. updateBoss advances it only while
         * engaged.
         */
        public int attackFrame = 0;
        /**
         * Set by hits and cleared by paintBoss after drawing, so a hit shows the hit frame on the
         * next paint only.
         */
        public boolean hitThisFrame = false;
        /**
         * Last value of attackFrame before it wraps to 0, so a cycle lasts cycleLength + 1 ticks.
         */
        public int cycleLength;
        public int spriteWidth;
        public int spriteHeight;
        /**
         * Set to 8 by pattern 6 and counted down by updateBoss. The stage-3 branch of paintBoss
         * tests it.
         */
        public int stepCounter = 0;
        public final BattleCanvas owner;

        /**
         * Reads owner.stage for all of its stats, so it must be built after stage is set. Every
         * stage starts at (90, -80), and hit points grow from 2000 to 6000 over the four stages.
         * Stages 2 and 4 also start with velocity (1, 1) for their side-to-side sweep. If the
         * sprite fails to load, sprite stays null.
         */
        public Boss() {
            this.owner = BattleCanvas.this;
            switch (this.owner.stage) {
                case 1:
                    this.posX = 90;
                    this.posY = -80;
                    this.health = 2000;
                    this.maxHealth = 2000;
                    this.scoreValue = 10000;
                    this.cycleLength = 140;
                    break;
                case 2:
                    this.posX = 90;
                    this.posY = -80;
                    this.velX = 1;
                    this.velY = 1;
                    this.health = 3200;
                    this.maxHealth = 3200;
                    this.scoreValue = 20000;
                    this.cycleLength = 200;
                    break;
                case 3:
                    this.posX = 90;
                    this.posY = -80;
                    this.health = 4200;
                    this.maxHealth = 4200;
                    this.scoreValue = 30000;
                    this.cycleLength = 210;
                    break;
                case 4:
                    this.posX = 90;
                    this.posY = -80;
                    this.velX = 1;
                    this.velY = 1;
                    this.health = 6000;
                    this.maxHealth = 6000;
                    this.scoreValue = 40000;
                    this.cycleLength = 372;
            }

            this.spriteWidth = this.owner.bossWidths[this.owner.stage];
            this.spriteHeight = this.owner.bossHeights[this.owner.stage];

            try {
                this.sprite = Image.createImage("/boss_" + this.owner.stage + ".png");
            } catch (Exception e) {
            }
        }

        /**
         * Draws the boss through a clip of one frame. The sprite's second frame, one spriteWidth
         * to the right, is the hit frame: stage 1 swaps to it on a hit, stage 3 draws it over the
         * normal frame, and stages 2 and 4 always show the normal frame. After defeat, the normal
         * frame stays visible for explosion steps 1 to 19.
         */
        public final void paintBoss(Graphics graphics) {
            graphics.setClip(this.posX - this.spriteWidth / 2, this.posY - this.spriteHeight / 2, this.spriteWidth, this.spriteHeight);
            if (this.active) {
                switch (this.owner.stage) {
                    case 1:
                        if (this.owner.bossAnimTick % 8 < 4) {
                            if (!this.hitThisFrame) {
                                graphics.drawImage(this.sprite, this.posX - this.spriteWidth / 2, this.posY - this.spriteHeight / 2, 20);
                            } else {
                                graphics.drawImage(this.sprite, this.posX - this.spriteWidth / 2 * 3, this.posY - this.spriteHeight / 2, 20);
                            }

                            ++this.owner.bossAnimTick;
                        } else if (this.owner.bossAnimTick % 8 >= 4) {
                            if (!this.hitThisFrame) {
                                graphics.drawImage(this.sprite, this.posX - this.spriteWidth / 2, this.posY - this.spriteHeight / 2, 20);
                            } else {
                                graphics.drawImage(this.sprite, this.posX - this.spriteWidth / 2 * 3, this.posY - this.spriteHeight / 2, 20);
                            }

                            ++this.owner.bossAnimTick;
                        }

                        this.hitThisFrame = false;
                        break;
                    case 2:
                    case 4:
                        graphics.drawImage(this.sprite, this.posX - this.spriteWidth / 2, this.posY - this.spriteHeight / 2, 20);
                        ++this.owner.bossAnimTick;
                        this.hitThisFrame = false;
                        break;
                    case 3:
                        if (this.stepCounter == 0) {
                            graphics.drawImage(this.sprite, this.posX - this.spriteWidth / 2, this.posY - this.spriteHeight / 2, 20);
                            if (this.hitThisFrame) {
                                graphics.drawImage(this.sprite, this.posX - this.spriteWidth / 2 - this.spriteWidth, this.posY - this.spriteHeight / 2, 20);
                            }

                            ++this.owner.bossAnimTick;
                        } else {
                            graphics.drawImage(this.sprite, this.posX - this.spriteWidth / 2, this.posY - this.spriteHeight / 2, 20);
                            if (this.hitThisFrame) {
                                graphics.drawImage(this.sprite, this.posX - this.spriteWidth / 2 - this.spriteWidth, this.posY - this.spriteHeight / 2, 20);
                            }

                            ++this.owner.bossAnimTick;
                        }

                        this.hitThisFrame = false;
                }
            } else if (this.explodeTimer > 0 && this.explodeTimer < 20) {
                graphics.drawImage(this.sprite, this.posX - this.spriteWidth / 2, this.posY - this.spriteHeight / 2, 20);
            }

            graphics.setClip(0, 0, this.owner.screenWidth, this.owner.screenHeight);
        }

        /**
         * Steps 0 to 19 show three large blasts on the boss. From step 20, eight small blasts move
         * out in eight directions, 2 px per step; for example, step 25 places them 10 px from
         * posX, posY.
         */
        public final void paintBossExplosion(Graphics graphics) {
            int smallBlastStep;
            if (this.explodeTimer < 20) {
                this.owner.paintBossBlast(graphics, this.explodeTimer, this.posX - 20, this.posY - 20);
                this.owner.paintBossBlast(graphics, this.explodeTimer, this.posX + 20, this.posY - 20);
                this.owner.paintBossBlast(graphics, this.explodeTimer, this.posX, this.posY);
            } else {
                smallBlastStep = this.explodeTimer - 20;
                this.owner.paintBombBlast(graphics, smallBlastStep, this.posX - smallBlastStep * 2, this.posY - smallBlastStep * 2);
                this.owner.paintBombBlast(graphics, smallBlastStep, this.posX, this.posY - smallBlastStep * 2);
                this.owner.paintBombBlast(graphics, smallBlastStep, this.posX + smallBlastStep * 2, this.posY - smallBlastStep * 2);
                this.owner.paintBombBlast(graphics, smallBlastStep, this.posX - smallBlastStep * 2, this.posY);
                this.owner.paintBombBlast(graphics, smallBlastStep, this.posX + smallBlastStep * 2, this.posY);
                this.owner.paintBombBlast(graphics, smallBlastStep, this.posX - smallBlastStep * 2, this.posY + smallBlastStep * 2);
                this.owner.paintBombBlast(graphics, smallBlastStep, this.posX, this.posY + smallBlastStep * 2);
                this.owner.paintBombBlast(graphics, smallBlastStep, this.posX + smallBlastStep * 2, this.posY + smallBlastStep * 2);
            }

        }

        /**
         * Moves the boss while it is active. Above y 50 it only descends 1 px per tick. From y 50
         * it is engaged and moves by velX and velY every third tick. Stages 1 and 3 swing between
         * y 50 and 160, 1 px down and 2 px up. Stages 2 and 4 sweep x between 26 and 150 and bob
         * between y 53 and 56.
         */
        public final void updateBoss() {
            if (this.active) {
                if (this.posY < 50) {
                    ++this.posY;
                } else if (this.posY >= 50) {
                    this.engaged = true;
                    switch (this.owner.stage) {
                        case 1:
                            if (this.posY == 50) {
                                this.velY = 1;
                            }

                            if (this.posY == this.owner.screenHeight / 2) {
                                this.velY = -2;
                            }
                            break;
                        case 2:
                            if (this.posX >= 150) {
                                this.velX = -1;
                            }

                            if (this.posX <= 26) {
                                this.velX = 1;
                            }

                            if (this.posY == 53) {
                                this.velY = 1;
                            }

                            if (this.posY == 56) {
                                this.velY = -1;
                            }
                            break;
                        case 3:
                            if (this.posY == 50) {
                                this.velY = 1;
                            }

                            if (this.posY == this.owner.screenHeight / 2) {
                                this.velY = -2;
                            }
                            break;
                        case 4:
                            if (this.posX >= 150) {
                                this.velX = -1;
                            }

                            if (this.posX <= 26) {
                                this.velX = 1;
                            }

                            if (this.posY == 53) {
                                this.velY = 1;
                            }

                            if (this.posY == 56) {
                                this.velY = -1;
                            }
                    }

                    if (this.owner.frameCount % 3 == 0) {
                        this.posX += this.velX;
                        this.posY += this.velY;
                    }
                }
            }

        }

        /**
         * Fires one step of pattern patternId from the boss. BattleCanvas.updateBoss calls it on
         * each tick of a pattern's window, and most patterns thin themselves further with
         * attackFrame tests. Speeds are in tenths of a pixel per tick, and table directions mostly
         * use indexes from 16 up, the downward half of the tables.
         */
        public final void fireBossPattern(int patternId) {
            if (this.active) {
                int spinStep;
                int[] cos = this.owner.cosTable;
                int[] sin = this.owner.sinTable;
                switch (patternId) {
                    case 0:
                        // Alternating fans every 4 ticks: five bullets at sideways speeds -16 to
                        // 16 when attackFrame % 8 is 4, and four at -12 to 12 when it is 0.
                        if (this.attackFrame % 8 == 4) {
                            this.owner.addEnemyBullet(5, this.posX, this.posY - 5, -16, 30);
                            this.owner.addEnemyBullet(5, this.posX, this.posY - 3, -8, 30);
                            this.owner.addEnemyBullet(5, this.posX, this.posY - 1, 0, 30);
                            this.owner.addEnemyBullet(5, this.posX, this.posY - 3, 8, 30);
                            this.owner.addEnemyBullet(5, this.posX, this.posY - 5, 16, 30);
                        } else if (this.attackFrame % 8 == 0) {
                            this.owner.addEnemyBullet(5, this.posX, this.posY - 4, -12, 30);
                            this.owner.addEnemyBullet(5, this.posX, this.posY - 2, -4, 30);
                            this.owner.addEnemyBullet(5, this.posX, this.posY - 2, 4, 30);
                            this.owner.addEnemyBullet(5, this.posX, this.posY - 4, 12, 30);
                        }
                        break;
                    case 1:
                        // Fast type-1 bullets at 7 px per tick: three when attackFrame % 10 is 0,
                        // and two offset ones five ticks later.
                        if (this.attackFrame % 10 == 0) {
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 0, 70);
                            this.owner.addEnemyBullet(1, this.posX - 10, this.posY, -10, 70);
                            this.owner.addEnemyBullet(1, this.posX + 10, this.posY, 10, 70);
                        } else if (this.attackFrame % 10 == 5) {
                            this.owner.addEnemyBullet(1, this.posX - 5, this.posY, -10, 70);
                            this.owner.addEnemyBullet(1, this.posX + 5, this.posY, 10, 70);
                        }
                        break;
                    case 2:
                        // Above half health (1000 of 2000 on stage 1), a six-tick eight-way burst
                        // whose directions turn with spinStep 0 to 5. Below half, three random
                        // downward bullets every tick of the window. owner.boss is this boss while
                        // it is in play.
                        if (this.health >= this.maxHealth / 2) {
                            if (this.owner.boss.attackFrame >= 100 && this.owner.boss.attackFrame < 106) {
                                spinStep = this.attackFrame - 100;
                                this.owner.addEnemyBullet(1, this.posX, this.posY, -spinStep * 10, -60);
                                this.owner.addEnemyBullet(1, this.posX, this.posY, spinStep * 10, 60);
                                this.owner.addEnemyBullet(1, this.posX, this.posY, -60, spinStep * 10);
                                this.owner.addEnemyBullet(1, this.posX, this.posY, 60, -spinStep * 10);
                                this.owner.addEnemyBullet(1, this.posX, this.posY, -60 - spinStep * 7, -60 + spinStep * 7);
                                this.owner.addEnemyBullet(1, this.posX, this.posY, -60 + spinStep * 7, 60 + spinStep * 7);
                                this.owner.addEnemyBullet(1, this.posX, this.posY, 60 - spinStep * 7, -60 - spinStep * 7);
                                this.owner.addEnemyBullet(1, this.posX, this.posY, 60 + spinStep * 7, 60 - spinStep * 7);
                            }
                        } else if (this.owner.boss.attackFrame >= 100 && this.owner.boss.attackFrame < 120) {
                            // Math.abs(nextInt() % 16) lies between 0 and 15, so the index lies
                            // between 16 and 31. All of those have sinTable values of 0 or more,
                            // meaning level or downward.
                            spinStep = Math.abs(this.owner.random.nextInt() % 16) + 16;
                            this.owner.addEnemyBullet(0, this.posX - 12, this.posY + 12, cos[spinStep] * 3, sin[spinStep] * 3);
                            spinStep = Math.abs(this.owner.random.nextInt() % 16) + 16;
                            this.owner.addEnemyBullet(0, this.posX, this.posY + 6, cos[spinStep] * 3, sin[spinStep] * 3);
                            spinStep = Math.abs(this.owner.random.nextInt() % 16) + 16;
                            this.owner.addEnemyBullet(0, this.posX + 12, this.posY + 12, cos[spinStep] * 3, sin[spinStep] * 3);
                        }
                        break;
                    case 3:
                        // Over attackFrame 0 to 39, spinStep climbs 0 to 9 twice, one step per two
                        // ticks (the shift binds after the subtraction), sweeping a mirrored pair
                        // through indexes 16 to 34. Below half health, the pair comes from two
                        // guns 22 px to each side at speed 6 instead of 4.
                        spinStep = 0;
                        if (this.attackFrame >= 0 && this.attackFrame < 20) {
                            spinStep = this.attackFrame >> 1;
                        } else if (this.attackFrame >= 20 && this.attackFrame < 40) {
                            spinStep = this.attackFrame - 20 >> 1;
                        }

                        if (this.health >= this.maxHealth / 2) {
                            this.owner.addEnemyBullet(5, this.posX, this.posY, cos[spinStep * 2 + 16] * 4, sin[spinStep * 2 + 16] * 4);
                            this.owner.addEnemyBullet(5, this.posX, this.posY, -cos[spinStep * 2 + 16] * 4, sin[spinStep * 2 + 16] * 4);
                        } else {
                            this.owner.addEnemyBullet(5, this.posX - 22, this.posY + 20, cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            this.owner.addEnemyBullet(5, this.posX - 22, this.posY + 20, -cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            this.owner.addEnemyBullet(5, this.posX + 22, this.posY + 20, cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            this.owner.addEnemyBullet(5, this.posX + 22, this.posY + 20, -cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                        }
                        break;
                    case 4:
                        // Six-bullet fans from two guns, mirrored. Above half health they fire
                        // every 6 ticks as type 0 at scale 6; below half they fire on every call
                        // as type 1 at scale 8.
                        if (this.health >= this.maxHealth / 2 && this.attackFrame % 6 == 0) {
                            for (spinStep = 2; spinStep <= 12; spinStep += 2) {
                                this.owner.addEnemyBullet(0, this.posX - 9, this.posY - 4, cos[spinStep + 16] * 6, sin[spinStep + 16] * 6);
                                this.owner.addEnemyBullet(0, this.posX + 9, this.posY - 4, -cos[spinStep + 16] * 6, sin[spinStep + 16] * 6);
                            }
                        } else if (this.health < this.maxHealth / 2) {
                            for (spinStep = 2; spinStep <= 12; spinStep += 2) {
                                this.owner.addEnemyBullet(1, this.posX - 9, this.posY - 4, cos[spinStep + 16] * 8, sin[spinStep + 16] * 8);
                                this.owner.addEnemyBullet(1, this.posX + 9, this.posY - 4, -cos[spinStep + 16] * 8, sin[spinStep + 16] * 8);
                            }
                        }
                        break;
                    case 5:
                        // Above half health, a three-bullet stream from below the boss whose aim
                        // weaves on a 9-tick cycle over attackFrame 130 to 169. Below half, a
                        // mirrored spiral pair whose index is attackFrame % 32, one full turn of
                        // the tables.
                        if (this.health >= this.maxHealth / 2) {
                            if (this.attackFrame >= 130 && this.attackFrame < 170) {
                                spinStep = this.attackFrame - 130;
                                switch (spinStep % 9) {
                                    case 0:
                                    case 4:
                                    case 8:
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, -20, 90);
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, 0, 100);
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, 20, 90);
                                        break;
                                    case 1:
                                    case 3:
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, -40, 80);
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, -20, 90);
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, 0, 100);
                                        break;
                                    case 2:
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, -60, 70);
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, -40, 80);
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, -20, 90);
                                        break;
                                    case 5:
                                    case 7:
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, 40, 80);
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, 20, 90);
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, 0, 100);
                                        break;
                                    case 6:
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, 60, 70);
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, 40, 80);
                                        this.owner.addEnemyBullet(5, this.posX, this.posY + 15, 20, 90);
                                }
                            }
                        } else {
                            spinStep = this.attackFrame % 32;
                            this.owner.addEnemyBullet(1, this.posX, this.posY, cos[spinStep] * 4, sin[spinStep] * 4);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -cos[spinStep] * 4, sin[spinStep] * 4);
                        }
                        break;
                    case 6:
                        // At attackFrame 15, 35 and 55: one type-7 bullet straight down from 50 px
                        // below the boss, and a nine-bullet fan from each of two guns 32 px out.
                        // stepCounter is also set to 8.
                        if (this.attackFrame == 15 || this.attackFrame == 35 || this.attackFrame == 55) {
                            this.stepCounter = 8;
                            this.owner.addEnemyBullet(7, this.posX, this.posY + 50, 0, 40);

                            for (spinStep = 0; spinStep < 9; ++spinStep) {
                                this.owner.addEnemyBullet(5, this.posX - 32, this.posY, -cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                                this.owner.addEnemyBullet(5, this.posX + 32, this.posY, -cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            }
                        }
                        break;
                    case 7:
                        // Four six-tick eight-way bursts, starting at 80, 90, 100 and 110, each
                        // turning the opposite way to the one before.
                        if (this.owner.boss.attackFrame >= 80 && this.owner.boss.attackFrame < 86) {
                            spinStep = this.attackFrame - 80;
                            this.owner.addEnemyBullet(1, this.posX, this.posY, spinStep * 10, -60);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -spinStep * 10, 60);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60, spinStep * 10);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60, -spinStep * 10);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60 + spinStep * 7, -60 + spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60 - spinStep * 7, 60 + spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60 + spinStep * 7, -60 - spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60 - spinStep * 7, 60 - spinStep * 7);
                        } else if (this.owner.boss.attackFrame >= 90 && this.owner.boss.attackFrame < 96) {
                            spinStep = this.attackFrame - 90;
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -spinStep * 10, -60);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, spinStep * 10, 60);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60, spinStep * 10);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60, -spinStep * 10);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60 - spinStep * 7, -60 + spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60 + spinStep * 7, 60 + spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60 - spinStep * 7, -60 - spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60 + spinStep * 7, 60 - spinStep * 7);
                        } else if (this.owner.boss.attackFrame >= 100 && this.owner.boss.attackFrame < 106) {
                            spinStep = this.attackFrame - 100;
                            this.owner.addEnemyBullet(1, this.posX, this.posY, spinStep * 10, -60);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -spinStep * 10, 60);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60, spinStep * 10);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60, -spinStep * 10);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60 + spinStep * 7, -60 + spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60 - spinStep * 7, 60 + spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60 + spinStep * 7, -60 - spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60 - spinStep * 7, 60 - spinStep * 7);
                        } else if (this.owner.boss.attackFrame >= 110 && this.owner.boss.attackFrame < 116) {
                            spinStep = this.attackFrame - 110;
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -spinStep * 10, -60);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, spinStep * 10, 60);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60, spinStep * 10);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60, -spinStep * 10);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60 - spinStep * 7, -60 + spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, -60 + spinStep * 7, 60 + spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60 - spinStep * 7, -60 - spinStep * 7);
                            this.owner.addEnemyBullet(1, this.posX, this.posY, 60 + spinStep * 7, 60 - spinStep * 7);
                        }
                        break;
                    case 8:
                        // Four ten-tick sweeps over attackFrame 150 to 189, alternating direction.
                        // Below half health, two guns 25 px out and 25 px down fire mirrored
                        // sweeps.
                        if (this.health >= this.maxHealth / 2) {
                            if (this.attackFrame >= 150 && this.attackFrame < 160) {
                                spinStep = this.attackFrame - 150;
                                this.owner.addEnemyBullet(1, this.posX, this.posY, -cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            }

                            if (this.attackFrame >= 160 && this.attackFrame < 170) {
                                spinStep = this.attackFrame - 160;
                                this.owner.addEnemyBullet(1, this.posX, this.posY, cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            }

                            if (this.attackFrame >= 170 && this.attackFrame < 180) {
                                spinStep = this.attackFrame - 170;
                                this.owner.addEnemyBullet(1, this.posX, this.posY, -cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            }

                            if (this.attackFrame >= 180 && this.attackFrame < 190) {
                                spinStep = this.attackFrame - 180;
                                this.owner.addEnemyBullet(1, this.posX, this.posY, cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            }
                        } else {
                            if (this.attackFrame >= 150 && this.attackFrame < 160) {
                                spinStep = this.attackFrame - 150;
                                this.owner.addEnemyBullet(1, this.posX - 25, this.posY + 25, -cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                                this.owner.addEnemyBullet(1, this.posX + 25, this.posY + 25, cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            }

                            if (this.attackFrame >= 160 && this.attackFrame < 170) {
                                spinStep = this.attackFrame - 160;
                                this.owner.addEnemyBullet(1, this.posX - 25, this.posY + 25, cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                                this.owner.addEnemyBullet(1, this.posX + 25, this.posY + 25, -cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            }

                            if (this.attackFrame >= 170 && this.attackFrame < 180) {
                                spinStep = this.attackFrame - 170;
                                this.owner.addEnemyBullet(1, this.posX - 25, this.posY + 25, -cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                                this.owner.addEnemyBullet(1, this.posX + 25, this.posY + 25, cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            }

                            if (this.attackFrame >= 180 && this.attackFrame < 190) {
                                spinStep = this.attackFrame - 180;
                                this.owner.addEnemyBullet(1, this.posX - 25, this.posY + 25, cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                                this.owner.addEnemyBullet(1, this.posX + 25, this.posY + 25, -cos[spinStep * 2 + 16] * 6, sin[spinStep * 2 + 16] * 6);
                            }
                        }
                        break;
                    case 9:
                        // Three random downward type-6 bullets every call, at scale 8.
                        spinStep = Math.abs(this.owner.random.nextInt() % 16) + 16;
                        this.owner.addEnemyBullet(6, this.posX, this.posY, cos[spinStep] * 8, sin[spinStep] * 8);
                        spinStep = Math.abs(this.owner.random.nextInt() % 16) + 16;
                        this.owner.addEnemyBullet(6, this.posX, this.posY, cos[spinStep] * 8, sin[spinStep] * 8);
                        spinStep = Math.abs(this.owner.random.nextInt() % 16) + 16;
                        this.owner.addEnemyBullet(6, this.posX, this.posY, cos[spinStep] * 8, sin[spinStep] * 8);
                        break;
                    case 10:
                        // Health bands pick the attack. By integer division, 6000 hp gives
                        // thresholds of 4000 and 2000. Above two thirds, each call fires one
                        // random downward bullet plus eight-way bursts.
                        if (this.health >= this.maxHealth / 3 * 2) {
                            spinStep = Math.abs(this.owner.random.nextInt() % 16) + 16;
                            this.owner.addEnemyBullet(5, this.posX, this.posY, cos[spinStep] * 4, sin[spinStep] * 4);
                            // Each entry is how far attackFrame has gone past one burst start (40,
                            // 70, 120 or 150). An entry from 0 to 5 fires that burst, with even
                            // entries turning one way and odd entries the other.
                            int[] rootFrames = new int[]{this.attackFrame - 40, this.attackFrame - 70, this.attackFrame - 120, this.attackFrame - 150};

                            for (int rootFrame = 0; rootFrame < 4; ++rootFrame) {
                                if (rootFrames[rootFrame] < 6 && rootFrames[rootFrame] >= 0) {
                                    if (rootFrame % 2 == 0) {
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, rootFrames[rootFrame] * 10, -60);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, -rootFrames[rootFrame] * 10, 60);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, 60, rootFrames[rootFrame] * 10);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, -60, -rootFrames[rootFrame] * 10);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, 60 + rootFrames[rootFrame] * 7, -60 + rootFrames[rootFrame] * 7);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, 60 - rootFrames[rootFrame] * 7, 60 + rootFrames[rootFrame] * 7);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, -60 + rootFrames[rootFrame] * 7, -60 - rootFrames[rootFrame] * 7);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, -60 - rootFrames[rootFrame] * 7, 60 - rootFrames[rootFrame] * 7);
                                    } else {
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, -rootFrames[rootFrame] * 10, -60);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, rootFrames[rootFrame] * 10, 60);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, -60, rootFrames[rootFrame] * 10);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, 60, -rootFrames[rootFrame] * 10);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, -60 - rootFrames[rootFrame] * 7, -60 + rootFrames[rootFrame] * 7);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, -60 + rootFrames[rootFrame] * 7, 60 + rootFrames[rootFrame] * 7);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, 60 - rootFrames[rootFrame] * 7, -60 - rootFrames[rootFrame] * 7);
                                        this.owner.addEnemyBullet(1, this.posX, this.posY, 60 + rootFrames[rootFrame] * 7, 60 - rootFrames[rootFrame] * 7);
                                    }
                                }
                            }
                        }

                        // Middle band: every 20 ticks counted from attackFrame 40, an aimed type-3
                        // bullet, which bursts into a ring when it falls to y 280.
                        if (this.health >= this.maxHealth / 3 && this.health < this.maxHealth / 3 * 2 && (this.attackFrame - 40) % 20 == 0) {
                            this.owner.aimVector = computeAimVector(this.posX, this.posY, this.owner.playerX, this.owner.playerY, 4);
                            this.owner.addEnemyBullet(3, this.posX, this.posY, this.owner.aimVector[0], this.owner.aimVector[1]);
                        }

                        // Lowest band: two type-3 bullets aimed at the bottom corners at y 280,
                        // exactly the burst line. At exactly maxHealth / 3 both this band and the
                        // middle band fire.
                        if (this.health <= this.maxHealth / 3 && (this.attackFrame - 40) % 20 == 0) {
                            this.owner.aimVector = computeAimVector(this.posX, this.posY, 0, this.owner.screenHeight - 40, 4);
                            this.owner.addEnemyBullet(3, this.posX, this.posY, this.owner.aimVector[0], this.owner.aimVector[1]);
                            this.owner.aimVector = computeAimVector(this.posX, this.posY, this.owner.screenWidth, this.owner.screenHeight - 40, 4);
                            this.owner.addEnemyBullet(3, this.posX, this.posY, this.owner.aimVector[0], this.owner.aimVector[1]);
                        }
                        break;
                    case 11:
                        // Above a third of health, every 10 ticks a type-4 bullet goes toward the
                        // bottom edge: at x 80 when the ship is at or right of the boss, at x 160
                        // otherwise. moveEnemyBullets then re-aims it at the ship.
                        if (this.health >= this.maxHealth / 3) {
                            if ((this.attackFrame - 120) % 10 == 0) {
                                if (this.owner.playerX >= this.posX) {
                                    this.owner.aimVector = computeAimVector(this.posX, this.posY, this.owner.screenWidth / 3, this.owner.screenHeight, 4);
                                    this.owner.addEnemyBullet(4, this.posX, this.posY, this.owner.aimVector[0], this.owner.aimVector[1]);
                                } else {
                                    this.owner.aimVector = computeAimVector(this.posX, this.posY, this.owner.screenWidth / 3 * 2, this.owner.screenHeight, 4);
                                    this.owner.addEnemyBullet(4, this.posX, this.posY, this.owner.aimVector[0], this.owner.aimVector[1]);
                                }
                            }
                        } else if ((this.attackFrame - 120) % 10 == 0) {
                            // Below a third of health, two wall-bouncing type-2 bullets, one going
                            // left and one going right.
                            this.owner.addEnemyBullet(2, this.posX, this.posY, -60, 20);
                            this.owner.addEnemyBullet(2, this.posX, this.posY, 60, 20);
                        }
                        break;
                    default:
                        break;
                }

            }
        }

        /**
         * Damage counts only while the boss is active and engaged, so it cannot be hurt while
         * entering or after defeat.
         */
        public final void damageBoss(int damage) {
            if (this.active && this.engaged) {
                this.health -= damage;
            }

        }

        /**
         * Called every tick while health is below 0. The first call deactivates the boss, adds
         * scoreValue directly to score and starts 40 steps of explosion. The call that sees
         * explodeTimer at 39 marks the boss destroyed and starts the 100-tick stage-end count.
         */
        public final void onBossDefeated() {
            if (!this.defeated) {
                this.active = false;
                this.owner.score = this.owner.score + this.scoreValue;
                this.owner.bossFlashing = true;
                this.owner.bossFlashTimer = 40;
            }

            this.defeated = true;
            if (this.explodeTimer == 39) {
                this.owner.bossDestroyed = true;
                this.owner.stageEndTimer = 100;
            }

        }
    }
}
