/*
 * Drives GameMidlet through the Phone helper: key codes go to the canvas, and its private fields
 * are read and written by reflection to check or force game situations. Each test starts a fresh
 * phone, most of them waiting for the main menu's state 2 first, and the base class stops the loop
 * and fails the test if paint threw. Private helpers build the shared paths: reaching stage 1
 * play, waiting for the ship to come back, hitting it, moving the wave schedule on to a boss, and
 * collecting the URLs the emulator reports. Waits poll fields with a timeout rather than assuming
 * a frame has passed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** GameMidlet and its BattleCanvas, played through MicroEmulator's headless phone. */
public class GameMidletTest extends MidletTestBase {
    private void startToMenu() throws Exception {
        startToMenu("GameMidlet");
    }

    /**
     * mainMenuItem holds the cursor, and the base helper presses RIGHT until it matches, so the
     * item must be one RIGHT reaches: 1 to 5 in a fresh game, or 6 once a game can be continued,
     * or the loop never ends.
     */
    private void chooseMenuItem(int item) throws Exception {
        chooseMenuItem("mainMenuItem", item);
    }

    /**
     * stageCursor starts on 1, so selecting it at once plays stage 1; state 8 is the play state
     * the other tests wait for.
     */
    private void playStage1() throws Exception {
        chooseMenuItem(1);
        phone.waitForState(106);
        phone.press(SELECT);
        phone.waitForState(8);
    }

    /**
     * After a hit the ship is dead, then respawning, then invincible for a while; waiting for all
     * three lets a following hit or bomb press meet a live ship that is no longer protected.
     */
    private void waitUntilShipIsBack() throws Exception {
        phone.waitFor("alive", true);
        phone.waitFor("spawnTimer", 0);
        phone.waitFor("invincibleTimer", 0);
    }

    /**
     * Places an enemy bullet at the ship's current position through the canvas's own
     * addEnemyBullet, so the ship is hit without waiting for an enemy to fire.
     */
    private void shootTheShip() throws Exception {
        ((BattleCanvas) phone.canvas).addEnemyBullet(5, phone.number("playerX"), phone.number("playerY"), 0, 0);
    }

    /**
     * The test expects a boss object once the wave schedule is moved on to entry 80; overwriting
     * its health lets a test finish it at once (1) or hit it and measure the loss (1000).
     */
    private Object bossWithHealthLeft(int health) throws Exception {
        phone.set("scheduleIndex", 80);
        Phone.waitUntil("the boss", () -> phone.get("boss") != null);
        Object boss = phone.get("boss");
        Phone.write(boss, "health", health);
        return boss;
    }

    private List<String> requestedUrls() {
        List<String> messages = new CopyOnWriteArrayList<String>();
        // The listener can be called from the emulator's threads while the test thread reads the
        // list, hence a copy-on-write list.
        Message.addListener((level, title, text, cause) -> messages.add(text));
        return messages;
    }

    /**
     * GameMidlet.instance must be the MIDlet the emulator runs, and menuTimer gaining five frames
     * shows the canvas keeps counting on the menu.
     */
    @Test
    public void startShowsBattleCanvasAndReachesTheMainMenu() throws Exception {
        startToMenu();
        assertTrue(phone.canvas instanceof BattleCanvas);
        assertSame(phone.midlet, GameMidlet.instance);
        phone.waitFrames("menuTimer", 5);
    }

    /**
     * titleTimer runs the logo sequence: a key before 10 jumps it to at least 10, a key after 10
     * jumps it to at least 20, and the menu follows. Every Image or Image[] field must then be
     * loaded, apart from the four named ones and enemySprites slot 0, so skipping cannot leave a
     * sprite unloaded.
     */
    @Test
    public void keysDuringTheLogosSkipThemButLoadEveryImage() throws Exception {
        phone = Phone.start("GameMidlet");
        assertTrue(phone.number("titleTimer") < 10);
        phone.press(SELECT);
        assertTrue(phone.number("titleTimer") >= 10);
        // The second key must land on the second logo, so the test waits for titleTimer to pass 10
        // before pressing.
        Phone.waitUntil("the sp logo", () -> phone.number("titleTimer") > 10);
        phone.press(SELECT);
        assertTrue(phone.number("titleTimer") >= 20);
        phone.waitForState(2);
        for (Field field : BattleCanvas.class.getDeclaredFields()) {
            // Matching on the type name catches both Image and Image[] fields; the excluded fields
            // may be null here.
            if (field.getType().getName().contains("Image") && !field.getName().matches("netImage|spImage|stageBackground|overlayImage")) {
                Object images = phone.get(field.getName());
                assertNotNull(field.getName(), images);
                if (images instanceof Image[]) {
                    for (int i = field.getName().equals("enemySprites") ? 1 : 0; i < ((Image[]) images).length; i++) {
                        assertNotNull(field.getName() + i, ((Image[]) images)[i]);
                    }
                }
            }
        }
        // Playing 150 frames afterwards makes the loaded images actually paint, and the base class
        // fails the test if paint threw.
        playStage1();
        phone.waitFrames("frameCount", 150);
    }

    /**
     * RIGHT walks items 1 to 5 and wraps to 1, LEFT wraps 1 to 5, and digits 6 and 4 act like
     * RIGHT and LEFT. Trace of the end: from item 4, 6 gives 5, 6 wraps to 1, and 5 selects item
     * 1, the stage select in state 106; RIGHT_SOFT then LEFT_SOFT must land there again.
     */
    @Test
    public void mainMenuCyclesItemsOneToFiveWithoutAGame() throws Exception {
        startToMenu();
        for (int item : new int[]{2, 3, 4, 5, 1}) {
            phone.press(RIGHT);
            assertEquals(item, phone.number("mainMenuItem"));
        }
        phone.press(LEFT);
        assertEquals(5, phone.number("mainMenuItem"));
        // Codes 48 to 57 are the MIDP digit keys 0 to 9, so 54 is 6 and 52 is 4.
        phone.press(54);
        assertEquals(1, phone.number("mainMenuItem"));
        phone.press(52, 52);
        assertEquals(4, phone.number("mainMenuItem"));
        phone.press(54, 54, 53);
        assertEquals(106, phone.state());
        phone.press(RIGHT_SOFT, LEFT_SOFT);
        assertEquals(106, phone.state());
    }

    /**
     * stageCursor runs 1 to 4 and wraps both ways: DOWN or 8 moves down, UP or 2 moves up, so the
     * trace is 2, 3, 4, 1, 4, 3. With only stage 1 open in a fresh phone, SELECT on stage 3 must
     * leave the state at 106, and RIGHT_SOFT returns to the menu.
     */
    @Test
    public void stageSelectMovesOverStagesAndRefusesLockedOnes() throws Exception {
        startToMenu();
        chooseMenuItem(1);
        phone.waitForState(106);
        for (int[] keyAndCursor : new int[][]{{DOWN, 2}, {56, 3}, {DOWN, 4}, {DOWN, 1}, {UP, 4}, {50, 3}}) {
            phone.press(keyAndCursor[0]);
            assertEquals(keyAndCursor[1], phone.number("stageCursor"));
        }
        phone.press(SELECT);
        assertEquals(106, phone.state());
        phone.press(RIGHT_SOFT);
        assertEquals(2, phone.state());
    }

    /**
     * stage4Cleared set to 4 opens stage 4, which UP from stage 1 wraps onto. Its pending boss
     * must start at 6000 health and, once spawned, use a cycle of 372; left on 1 health it must
     * fall with no key pressed, score must reach 40000, and winning gives state 13 rather than the
     * 12 of stage 1. LEFT_SOFT there returns to menu item 1 with no game to continue, and help
     * left with RIGHT_SOFT returns to the menu.
     */
    @Test
    public void chosenStageIsPlayedWithItsOwnBossUpToVictory() throws Exception {
        startToMenu();
        phone.set("stage4Cleared", 4);
        chooseMenuItem(1);
        phone.waitForState(106);
        phone.press(UP, SELECT);
        phone.waitForState(8);
        assertEquals(4, phone.number("stage"));
        assertEquals(6000, Phone.read(phone.get("pendingBoss"), "health"));
        Object boss = bossWithHealthLeft(1);
        assertEquals(372, Phone.read(boss, "cycleLength"));
        phone.waitFor("bossDestroyed", true);
        assertTrue(phone.number("score") >= 40000);
        phone.waitForState(13);
        phone.press(LEFT_SOFT);
        assertEquals(2, phone.state());
        assertEquals(1, phone.number("mainMenuItem"));
        assertEquals(false, phone.get("continueAvailable"));
        chooseMenuItem(3);
        phone.press(RIGHT_SOFT);
        assertEquals(2, phone.state());
    }

    /**
     * Checks the flame bomb against the boss at 1000 health, then leaves it on 1 and keeps the
     * ship near x = 100 until it is destroyed. Clearing stage 1 gives state 12, and LEFT_SOFT
     * moves on to stage 2 and writes the five saved bytes shown. A restart in the same phone keeps
     * the record store, so the new canvas reads stage2Cleared as 2 and DOWN in stage select starts
     * stage 2.
     */
    @Test
    public void bossClearUnlocksAndSavesTheNextStageWhichARestartKeeps() throws Exception {
        startToMenu();
        playStage1();
        Object boss = bossWithHealthLeft(1000);
        flameBombTheBoss(boss, "engaged", "health", "shotActive", "shotType");
        Phone.write(boss, "health", 1);
        // Each poll holds LEFT while playerX is above 100 and lets go otherwise, so the ship
        // settles at about x = 100; returning bossDestroyed ends the wait.
        Phone.waitUntil("the ship under the stage 1 boss", () -> {
            if (phone.number("playerX") > 100) {
                phone.hold(LEFT);
            } else {
                phone.release(LEFT);
            }
            return (Boolean) phone.get("bossDestroyed");
        });
        // The wait can end with LEFT still held, so it is released to leave no key down for the
        // steps after.
        phone.release(LEFT);
        assertTrue(phone.number("score") >= 10000);
        phone.waitForState(12);
        phone.press(LEFT_SOFT);
        assertEquals(2, phone.number("stage"));
        // Opening with createIfNecessary false throws if the game saved nothing under that name.
        RecordStore saved = RecordStore.openRecordStore("LD", false);
        assertArrayEquals(new byte[]{2, 1, 2, 0, 0}, saved.getRecord(1));
        saved.closeRecordStore();
        phone.waitForState(8);

        // stage2Cleared is read right after state 2, so the restarted canvas must load the saved
        // record before its menu appears.
        phone = phone.restart();
        phone.waitForState(2);
        assertEquals(2, phone.number("stage2Cleared"));
        chooseMenuItem(1);
        phone.waitForState(106);
        phone.press(DOWN, SELECT);
        phone.waitForState(8);
        assertEquals(2, phone.number("stage"));
    }

    /**
     * In order: digit 6 moves the ship to x = 237, LEFT and digit 2 move it back and up; a bomb
     * (digit 0) takes bombs from 3 to 2; forcing bombRechargeTimer must bring bombs back to 3; a
     * bomb press followed by a pause, 170 digit 1 presses while paused, and resuming must show 3
     * bombs two frames later; then the shared laser check runs with this canvas's field names, and
     * an item is chased until it changes the weapon.
     */
    @Test
    public void playMovesTheShipFiresBombsScoresAndPicksUpItems() throws Exception {
        startToMenu();
        playStage1();
        waitUntilShipIsBack();
        phone.hold(54);
        phone.waitFor("playerX", 237);
        phone.release(54);
        phone.hold(LEFT);
        Phone.waitUntil("the ship going left", () -> phone.number("playerX") < 200);
        phone.release(LEFT);
        int y = phone.number("playerY");
        // y is read before the key is held so the condition compares with the starting height; the
        // lambda can capture it because it is effectively final.
        phone.hold(50);
        Phone.waitUntil("the ship going up", () -> phone.number("playerY") < y);
        phone.release(50);

        BattleCanvas canvas = (BattleCanvas) phone.canvas;
        // Waiting for the ship afterwards lets the bomb press find a live ship however the five
        // bullets went.
        for (int i = 0; i < 5; i++) {
            canvas.addEnemyBullet(5, 10, 10, 0, 0);
        }
        waitUntilShipIsBack();
        // After the bomb no active enemy bullet may sit at x = 100.
        phone.press(48);
        assertEquals(2, phone.number("bombs"));
        int[] bulletX = (int[]) phone.get("enemyBulletX");
        boolean[] bulletActive = (boolean[]) phone.get("enemyBulletActive");
        for (int i = 0; i < bulletX.length; i++) {
            assertFalse(bulletActive[i] && bulletX[i] == 100);
        }
        phone.set("bombRechargeTimer", 440);
        phone.waitFor("bombs", 3);
        waitUntilShipIsBack();
        phone.press(48, RIGHT_SOFT);
        assertEquals(2, phone.number("bombs"));
        for (int i = 0; i < 170; i++) {
            phone.press(49);
        }
        phone.press(RIGHT_SOFT);
        phone.waitFrames("frameCount", 2);
        assertEquals(3, phone.number("bombs"));
        laserStopsAtTheNearerEnemy("enemyKind", "enemyFlashTimer");

        phone.set("infiniteLives", true); // so that chasing an item among the enemies cannot end the game

        Phone.waitUntil("an enemy shot down", () -> phone.number("score") > 0);
        // Each poll releases all arrow keys, then holds the two that steer toward the first active
        // item with positive y, so the ship chases one item at a time; a pickup must move
        // weaponType off 0 or weaponLevel off 1.
        Phone.waitUntil("an item picked up", () -> {
            boolean[] items = (boolean[]) phone.get("itemActive");
            int[] itemX = (int[]) phone.get("itemX");
            int[] itemY = (int[]) phone.get("itemY");
            for (int key : new int[]{LEFT, RIGHT, UP, DOWN}) {
                phone.release(key);
            }
            for (int i = 0; i < items.length; i++) {
                if (items[i] && itemY[i] > 0) {
                    phone.hold(itemX[i] < phone.number("playerX") ? LEFT : RIGHT);
                    phone.hold(itemY[i] < phone.number("playerY") ? UP : DOWN);
                    break;
                }
            }
            return phone.number("weaponType") != 0 || phone.number("weaponLevel") != 1;
        });
    }

    /**
     * A hit lowers lives by one. LEFT_SOFT opens the in-game menu (state 15), DOWN then LEFT_SOFT
     * its help page (state 10), where the digits 2 2 8 8 4 6 4 6 5 set infiniteLives; RIGHT_SOFT
     * returns to 15 and UP then LEFT_SOFT to play, where a hit still kills the ship but leaves
     * lives unchanged.
     */
    @Test
    public void aHitCostsALifeAndTheShipComesBackUnlessTheHelpCheatIsOn() throws Exception {
        startToMenu();
        playStage1();
        waitUntilShipIsBack();
        int lives = phone.number("lives");
        shootTheShip();
        phone.waitFor("alive", false);
        assertEquals(lives - 1, phone.number("lives"));
        waitUntilShipIsBack();

        phone.press(LEFT_SOFT);
        assertEquals(15, phone.state());
        phone.press(DOWN, LEFT_SOFT);
        assertEquals(10, phone.state());
        phone.press(50, 50, 56, 56, 52, 54, 52, 54, 53);
        assertEquals(true, phone.get("infiniteLives"));
        phone.press(RIGHT_SOFT);
        assertEquals(15, phone.state());
        phone.press(UP, LEFT_SOFT);
        assertEquals(8, phone.state());
        waitUntilShipIsBack();
        lives = phone.number("lives");
        shootTheShip();
        phone.waitFor("alive", false);
        assertEquals(lives, phone.number("lives"));
    }

    /**
     * After gameOverTimer passes 40 the canvas must reach the menu with no game to continue, so
     * LEFT wraps 1 to 5 instead of to the item 6 a paused game offers, and help opened from there
     * returns to the menu.
     */
    @Test
    public void gameOverReturnsToTheMenuWithoutContinue() throws Exception {
        startToMenu();
        playStage1();
        // With lives forced to 1, the next hit ends the game.
        phone.set("lives", 1);
        waitUntilShipIsBack();
        shootTheShip();
        phone.waitFor("lives", 0);
        Phone.waitUntil("游戏结束", () -> phone.number("gameOverTimer") >= 40);
        phone.waitForState(2);
        assertEquals(false, phone.get("continueAvailable"));
        phone.press(LEFT);
        assertEquals(5, phone.number("mainMenuItem"));
        chooseMenuItem(3);
        assertEquals(10, phone.state());
        phone.press(RIGHT_SOFT);
        assertEquals(2, phone.state());
    }

    /**
     * RIGHT_SOFT pauses: running goes false and frameCount holds still; a second RIGHT_SOFT
     * resumes. In the in-game menu menuIndex cycles 0 to 2 with wrap, selecting 2 gives state 103,
     * and RIGHT_SOFT returns to 15. Two LEFT_SOFT presses reach the main menu, now on item 6;
     * RIGHT wraps 6 to 1, and LEFT back to 6 with SELECT goes straight to play without stage
     * select.
     */
    @Test
    public void pauseAndInGameMenuBackToTheMainMenuWhichThenContinues() throws Exception {
        startToMenu();
        playStage1();
        phone.press(RIGHT_SOFT);
        assertEquals(false, phone.get("running"));
        int frame = phone.number("frameCount");
        // frameCount unchanged across 200 ms shows the loop does not advance while paused.
        Thread.sleep(200);
        assertEquals(frame, phone.number("frameCount"));
        phone.press(RIGHT_SOFT);
        phone.waitFrames("frameCount", 2);

        phone.press(LEFT_SOFT);
        assertEquals(15, phone.state());
        for (int[] keyAndItem : new int[][]{{DOWN, 1}, {DOWN, 2}, {DOWN, 0}, {UP, 2}}) {
            phone.press(keyAndItem[0]);
            assertEquals(keyAndItem[1], phone.number("menuIndex"));
        }
        phone.press(SELECT);
        assertEquals(103, phone.state());
        phone.press(RIGHT_SOFT);
        assertEquals(15, phone.state());
        phone.press(LEFT_SOFT, LEFT_SOFT);
        assertEquals(2, phone.state());

        assertEquals(6, phone.number("mainMenuItem"));
        phone.press(RIGHT);
        assertEquals(1, phone.number("mainMenuItem"));
        phone.press(LEFT, SELECT);
        phone.waitForState(8);
    }

    /**
     * Leaving stage select with RIGHT_SOFT returns to the menu. In help a sequence with a stray 0
     * after 2 2 8 must not set infiniteLives, while the right nine digits pressed straight after
     * do; the test lets cheatMessageTimer run down to 0 before RIGHT_SOFT returns to the menu.
     */
    @Test
    public void helpCheatNeedsTheWholeSequenceAndHelpGoesBackToTheMenuWithoutAGame() throws Exception {
        startToMenu();
        chooseMenuItem(1);
        phone.waitForState(106);
        phone.press(RIGHT_SOFT);
        assertEquals(2, phone.state());
        chooseMenuItem(3);
        assertEquals(10, phone.state());
        phone.press(50, 50, 56, 48, 56, 52, 54, 52, 54, 53);
        assertEquals(false, phone.get("infiniteLives"));
        phone.press(50, 50, 56, 56, 52, 54, 52, 54, 53);
        assertEquals(true, phone.get("infiniteLives"));
        phone.waitFor("cheatMessageTimer", 0);
        phone.press(RIGHT_SOFT);
        assertEquals(2, phone.state());
    }

    /**
     * Item 4 opens the about page, state 3, and RIGHT_SOFT leaves it.
     */
    @Test
    public void aboutPageGoesBack() throws Exception {
        startToMenu();
        chooseMenuItem(4);
        assertEquals(3, phone.state());
        phone.press(RIGHT_SOFT);
        assertEquals(2, phone.state());
    }

    /**
     * Item 2 asks first on state 101: LEFT_SOFT goes back to the menu with appRunning still true,
     * SELECT asks again, and RIGHT_SOFT must stop the app, end the MIDlet and lead to a reported
     * message containing homeUrl.
     */
    @Test
    public void gameChannelAsksFirstThenOpensHomeUrlAndEnds() throws Exception {
        // The listener is added before the MIDlet starts, so no message can be missed.
        List<String> messages = requestedUrls();
        startToMenu();
        chooseMenuItem(2);
        assertEquals(101, phone.state());
        phone.press(LEFT_SOFT);
        assertEquals(2, phone.state());
        assertEquals(true, phone.get("appRunning"));
        phone.press(SELECT);
        assertEquals(101, phone.state());
        phone.press(RIGHT_SOFT);
        assertEquals(false, phone.get("appRunning"));
        // Once the MIDlet has ended the emulator no longer reports it as current.
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.waitUntil("the URL request", () -> messages.toString().contains(((BattleCanvas) phone.canvas).homeUrl));
    }

    /**
     * Item 5 shows state 101, whose RIGHT_SOFT moves to state 105. There RIGHT_SOFT ends the
     * MIDlet with no URL requested, while LEFT_SOFT ends it after requesting homeUrl; the second
     * case needs a restart because the first ended the MIDlet.
     */
    @Test
    public void exitPageEndsTheMidletOrOpensHomeUrlFirst() throws Exception {
        List<String> messages = requestedUrls();
        startToMenu();
        chooseMenuItem(5);
        assertEquals(101, phone.state());
        phone.press(RIGHT_SOFT);
        assertEquals(105, phone.state());
        phone.press(RIGHT_SOFT);
        phone.waitFor("appRunning", false);
        Phone.waitUntil("the MIDlet ended", () -> phone.midlet != MIDletBridge.getCurrentMIDlet());
        assertTrue(messages.isEmpty());

        phone = phone.restart();
        phone.waitForState(2);
        chooseMenuItem(5);
        phone.press(RIGHT_SOFT, LEFT_SOFT);
        phone.waitFor("appRunning", false);
        Phone.waitUntil("the URL request", () -> messages.toString().contains(((BattleCanvas) phone.canvas).homeUrl));
    }

    /**
     * Showing another Displayable must put the canvas on the paused page, state 88, which stays
     * after the canvas returns; only a key brings play back, and that 0 press must not also drop a
     * bomb, as bombs stays at 3.
     */
    @Test
    public void interruptionShowsThePausedPageUntilAKey() throws Exception {
        startToMenu();
        playStage1();
        Display display = Display.getDisplay(phone.midlet);
        display.setCurrent(new Form("incoming call"));
        phone.waitForState(88);
        display.setCurrent(phone.canvas);
        assertEquals(88, phone.state());
        phone.press(48);
        assertEquals(8, phone.state());
        assertEquals(3, phone.number("bombs"));
    }
}
