/*
 * Drives WeiHuZhanJiMain through the Phone helper, reading and writing GameCanvas fields by
 * reflection and checking its static music player through the MIDP media Player state. Helpers
 * reach play from menu item 1 (state 8), wait for the music to start or stop, move the wave
 * pattern on to a boss once it has loaded, and hold a key until the ship has moved more than 5
 * pixels. The tests cover logo skipping, the menu and its music item, movement, bombs and the
 * laser, boss clears up to the completion screen, game over, pausing, help and about, exit and
 * interruption.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** WeiHuZhanJiMain and its GameCanvas, played through MicroEmulator's headless phone. */
public class WeiHuZhanJiMainTest extends MidletTestBase {
    private void startToMenu() throws Exception {
        startToMenu("WeiHuZhanJiMain");
    }

    private void chooseMenuItem(int item) throws Exception {
        chooseMenuItem("menuIndex", item);
    }

    private void play() throws Exception {
        chooseMenuItem(1);
        phone.waitForState(8);
    }

    /**
     * GameCanvas.player is static, and its state is polled rather than assumed to change the
     * moment a key is handled.
     */
    private void waitForMusic(boolean playing) throws Exception {
        Phone.waitUntil("the music " + (playing ? "on" : "off"), () -> (GameCanvas.player.getState() == Player.STARTED) == playing);
    }

    /**
     * patternIndex is set only once patternLoaded is true; the flame check then runs with
     * GameCanvas's field names, and the boss is left on 1 hp to fall.
     */
    private void beatTheBoss() throws Exception {
        Phone.waitUntil("the wave pattern", () -> (Boolean) phone.get("patternLoaded"));
        phone.set("patternIndex", 80);
        Phone.waitUntil("the boss", () -> phone.get("boss") != null);
        flameBombTheBoss(phone.get("boss"), "entered", "hp", "bulletActive", "bulletKind");
        Phone.write(phone.get("boss"), "hp", 1);
    }

    /**
     * The ship must be alive and done spawning, or the key moves nothing. direction is -1 for left
     * or up and +1 for right or down, so the product passes 5 only after a move of more than 5
     * pixels the right way.
     */
    private void holdUntilTheShipMoves(int key, String coordinate, int direction) throws Exception {
        Phone.waitUntil("the ship back", () -> (Boolean) phone.get("alive") && phone.number("spawnTimer") == 0);
        int start = phone.number(coordinate);
        phone.hold(key);
        Phone.waitUntil(coordinate + " moving", () -> (phone.number(coordinate) - start) * direction > 5);
        phone.release(key);
    }

    /**
     * loadProgress between 101 and 189 counts as the first logo; if the loop is already past it,
     * assumeTrue skips the test instead of failing it. A key there must jump loadProgress to 200
     * or more, then the menu follows and idleTicks keeps counting.
     */
    @Test
    public void startPlaysTheMusicAndAKeySkipsTheFirstLogoToTheMenu() throws Exception {
        phone = Phone.start("WeiHuZhanJiMain");
        assertTrue(phone.canvas instanceof GameCanvas);
        assertEquals(Player.STARTED, GameCanvas.player.getState());
        Phone.waitUntil("the first logo", () -> phone.number("loadProgress") > 100);
        int progress = phone.number("loadProgress");
        assumeTrue("still on the first logo", progress > 100 && progress < 190);
        phone.press(SELECT);
        assertTrue(phone.number("loadProgress") >= 200);
        phone.waitForState(2);
        phone.waitFrames("idleTicks", 5);
    }

    /**
     * RIGHT walks 1, 2, 3, 5, 6 and wraps, LEFT walks back 6, 5, 3. Choosing 5 turns the music off
     * and the item shows as 4, which LEFT then RIGHT return to; SELECT on 4 turns the music on and
     * shows 5 again.
     */
    @Test
    public void menuCyclesItemsAndItsMusicItemFlipsBetweenOnAndOff() throws Exception {
        startToMenu();
        for (int item : new int[]{2, 3, 5, 6, 1}) {
            phone.press(RIGHT);
            assertEquals(item, phone.number("menuIndex"));
        }
        for (int item : new int[]{6, 5, 3}) {
            phone.press(LEFT);
            assertEquals(item, phone.number("menuIndex"));
        }
        chooseMenuItem(5);
        assertEquals(4, phone.number("menuIndex"));
        waitForMusic(false);
        phone.press(LEFT, RIGHT);
        assertEquals(4, phone.number("menuIndex"));
        phone.press(SELECT);
        assertEquals(5, phone.number("menuIndex"));
        waitForMusic(true);
    }

    /**
     * Frame rate first, then 160 digit 1 presses one frame apart that must leave bombs at 3, the
     * laser check, and movement by digits 4, 6, 2, 8 and arrows. Three frames after releasing 4
     * playerX must not move unless the ship died, and no move flag may stay set. Finally a shot
     * must appear, a 0 press must use a bomb, and score must rise.
     */
    @Test
    public void playMovesTheShipWithArrowsAndDigitsFiresAndBombs() throws Exception {
        startToMenu();
        play();
        // 99 lives keep stray hits from ending the game during this long test.
        phone.set("lives", 99);
        long start = System.nanoTime();
        int tick = phone.number("tick");
        Thread.sleep(500);
        int ticks = phone.number("tick") - tick;
        long elapsedMillis = (System.nanoTime() - start) / 1000000;
        // At most one tick per 20 ms plus one: 500 ms allows up to 26 ticks.
        assertTrue(ticks + " frames in " + elapsedMillis + " ms", ticks <= elapsedMillis / 20 + 1);
        for (int i = 0; i < 160; i++) {
            phone.press(49);
            phone.waitFrames("tick", 1);
        }
        assertEquals(3, phone.number("bombs"));
        laserStopsAtTheNearerEnemy("enemyType", "enemyDeathTimer");
        holdUntilTheShipMoves(52, "playerX", -1);
        int x = phone.number("playerX");
        phone.waitFrames("tick", 3);
        assertTrue(phone.number("playerX") == x || !(Boolean) phone.get("alive"));
        holdUntilTheShipMoves(54, "playerX", 1);
        holdUntilTheShipMoves(50, "playerY", -1);
        holdUntilTheShipMoves(56, "playerY", 1);
        assertFalse((Boolean) phone.get("moveRight") || (Boolean) phone.get("moveUp") || (Boolean) phone.get("moveDown"));
        holdUntilTheShipMoves(LEFT, "playerX", -1);
        holdUntilTheShipMoves(UP, "playerY", -1);

        Phone.waitUntil("a shot fired", () -> {
            for (boolean active : (boolean[]) phone.get("bulletActive")) {
                if (active) {
                    return true;
                }
            }
            return false;
        });
        Phone.waitUntil("the ship back", () -> (Boolean) phone.get("alive"));
        phone.press(48);
        assertTrue(phone.number("bombs") < 3);
        Phone.waitUntil("an enemy shot down", () -> phone.number("score") > 0);
    }

    /**
     * Stage 1's boss gives state 12 and at least 10000 score; with stage forced to 3, LEFT_SOFT
     * shows state 14 and stage 4, whose pending boss starts at 6000 hp. Beating it gives state 13,
     * and LEFT_SOFT returns to the menu with no game to resume.
     */
    @Test
    public void bossesClearTheirStagesUpToTheGameCompleteScreen() throws Exception {
        startToMenu();
        play();
        phone.set("lives", 99);
        beatTheBoss();
        phone.waitForState(12);
        assertTrue(phone.number("score") >= 10000);
        phone.set("stage", 3);
        phone.press(LEFT_SOFT);
        assertEquals(14, phone.state());
        assertEquals(4, phone.number("stage"));
        phone.waitForState(8);
        assertEquals(6000, Phone.read(phone.get("pendingBoss"), "hp"));

        phone.set("lives", 99);
        beatTheBoss();
        phone.waitForState(13);
        phone.press(LEFT_SOFT);
        assertEquals(2, phone.state());
        assertEquals(false, phone.get("resumeAvailable"));
    }

    /**
     * Enemies are left to take the last life; after gameOverTimer passes 40 the menu shows item 1,
     * and LEFT wraps to 6 rather than to the 7 a paused game offers.
     */
    @Test
    public void gameOverReturnsToTheMenuWithoutContinue() throws Exception {
        startToMenu();
        play();
        phone.set("lives", 1);
        phone.waitFor("lives", 0);
        Phone.waitUntil("游戏结束", () -> phone.number("gameOverTimer") >= 40);
        phone.waitForState(2);
        assertEquals(1, phone.number("menuIndex"));
        phone.press(LEFT);
        assertEquals(6, phone.number("menuIndex"));
    }

    /**
     * With LEFT held, RIGHT_SOFT pauses: active goes false and the music stops, and LEFT_SOFT is
     * ignored during the pause. LEFT released while paused must not leave moveLeft set after
     * resuming. LEFT_SOFT in play opens the menu on item 7, from which RIGHT, LEFT and SELECT
     * resume play.
     */
    @Test
    public void pauseStopsTheMusicIgnoresTheMenuKeyAndResumes() throws Exception {
        startToMenu();
        play();
        phone.hold(LEFT);
        phone.press(RIGHT_SOFT);
        assertEquals(false, phone.get("active"));
        waitForMusic(false);
        phone.release(LEFT);
        phone.press(LEFT_SOFT);
        assertEquals(8, phone.state());
        phone.press(RIGHT_SOFT);
        waitForMusic(true);
        phone.waitFrames("tick", 5);
        assertEquals(false, phone.get("moveLeft"));

        phone.press(LEFT_SOFT);
        assertEquals(2, phone.state());
        assertEquals(7, phone.number("menuIndex"));
        phone.press(RIGHT, LEFT, SELECT);
        assertEquals(8, phone.state());

        // LEFT twice from 7 reaches 5 and SELECT turns the music off, shown as 4; music turned off
        // there must stay off through a later pause and resume.
        phone.press(LEFT_SOFT, LEFT, LEFT, SELECT);
        assertEquals(4, phone.number("menuIndex"));
        phone.press(RIGHT, RIGHT, SELECT, RIGHT_SOFT, RIGHT_SOFT);
        phone.waitFrames("tick", 5);
        assertEquals(false, phone.get("musicOn"));
        assertFalse(GameCanvas.player.getState() == Player.STARTED);
    }

    /**
     * Item 2 is help (state 10) and item 3 about (state 3), LEFT_SOFT leaves each, and on the menu
     * LEFT_SOFT selects item 3 as SELECT would.
     */
    @Test
    public void helpAndAboutGoBackToTheMenu() throws Exception {
        startToMenu();
        chooseMenuItem(2);
        assertEquals(10, phone.state());
        phone.press(LEFT_SOFT);
        assertEquals(2, phone.state());
        phone.press(RIGHT, LEFT_SOFT);
        assertEquals(3, phone.state());
        phone.press(LEFT_SOFT);
        assertEquals(2, phone.state());
    }

    /**
     * Item 6 must stop the loop and end the MIDlet in the emulator.
     */
    @Test
    public void exitEndsTheMidlet() throws Exception {
        startToMenu();
        chooseMenuItem(6);
        assertEquals(false, phone.get("running"));
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Hiding the canvas pauses it with no paused page: active goes false, tick stops over 100 ms
     * and the music stops; showing it again resumes play and music without a key.
     */
    @Test
    public void interruptionPausesTheGameAndComingBackResumesIt() throws Exception {
        startToMenu();
        play();
        Display display = Display.getDisplay(phone.midlet);
        display.setCurrent(new Form("incoming call"));
        phone.waitFor("active", false);
        int tick = phone.number("tick");
        Thread.sleep(100);
        assertEquals(tick, phone.number("tick"));
        assertFalse("the music while hidden", GameCanvas.player.getState() == Player.STARTED);
        display.setCurrent(phone.canvas);
        phone.waitFor("active", true);
        phone.waitFrames("tick", 5);
        waitForMusic(true);
    }
}
