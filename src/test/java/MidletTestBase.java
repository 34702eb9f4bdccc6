import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;

/** What the tests of both MIDlets share: the key codes, the phone being played, and the checks after each test. */
public abstract class MidletTestBase {
    /**
     * MicroEmulator's key codes for arrows, select and soft keys; digit keys are pressed by their
     * character codes 48 to 57.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    Phone phone;

    @After
    public void stopAndCheckPaint() throws Exception {
        // Stopping first keeps the old game loop from running on into the next test.
        if (phone != null) {
            phone.stop();
        }
        String paintErrors = Phone.paintErrors.toString();
        // Cleared every time, so paint errors count only against the test that caused them.
        Phone.paintErrors.clear();
        assertEquals("paint threw", "[]", paintErrors);
    }

    void startToMenu(String midletClass) throws Exception {
        phone = Phone.start(midletClass);
        phone.waitForState(2);
    }

    /** Moves right along the main menu until its item field shows the item, then selects it. */
    void chooseMenuItem(String itemField, int item) throws Exception {
        // No timeout: the item must be one the menu reaches going right.
        while (phone.number(itemField) != item) {
            phone.press(RIGHT);
        }
        phone.press(SELECT);
    }

    /**
     * Drops a bomb with weapon type 2, which sends three flames up the screen, and checks that each flame hurts the boss
     * at most once a frame; the fields are named as in the canvas.
     */
    void flameBombTheBoss(Object boss, String enteredField, String healthField, String shotActiveField, String shotKindField) throws Exception {
        // Without the boss in and the ship alive the bomb could miss or not drop.
        Phone.waitUntil("the boss in and the ship back", () -> (Boolean) Phone.read(boss, enteredField) && (Boolean) phone.get("alive"));
        phone.set("weaponType", 2);
        int health = (Integer) Phone.read(boss, healthField);
        phone.press(48);
        assertTrue(phone.number("bombs") < 3);
        Phone.waitUntil("the flames gone", () -> {
            boolean[] active = (boolean[]) phone.get(shotActiveField);
            int[] kind = (int[]) phone.get(shotKindField);
            for (int i = 0; i < active.length; i++) {
                // Kind 5 shots are the flames; waits until none is left.
                if (active[i] && kind[i] == 5) {
                    return false;
                }
            }
            return true;
        });
        int lost = health - (Integer) Phone.read(boss, healthField);
        assertTrue(lost + " health lost to the flames", lost < 150);
    }

    /**
     * Holds two enemies in the laser's path, the farther one in the later slot, until the beam stops at the nearer one;
     * then takes them away and gives the ship back its first weapon. The fields are named as in the canvas.
     */
    void laserStopsAtTheNearerEnemy(String kindField, String dyingTimerField) throws Exception {
        phone.set("weaponType", 2);
        Phone.waitUntil("the beam stopped by the nearer enemy", () -> {
            // Rewritten every poll because the game loop moves and may remove them between frames;
            // slot 18 sits 40 above the ship, slot 19 150 above.
            for (int slot = 18; slot < 20; slot++) {
                ((boolean[]) phone.get("enemyActive"))[slot] = true;
                ((int[]) phone.get(kindField))[slot] = 3;
                ((int[]) phone.get(dyingTimerField))[slot] = 99;
                ((int[]) phone.get("enemyWidth"))[slot] = 20;
                ((int[]) phone.get("enemyHp"))[slot] = 1000;
                ((int[]) phone.get("enemyX"))[slot] = phone.number("playerX");
                ((int[]) phone.get("enemyY"))[slot] = phone.number("playerY") - (slot == 18 ? 40 : 150);
            }
            // Within 10 of 40 means the beam stopped at slot 18's enemy.
            return Math.abs(phone.number("laserReach") - 40) <= 10;
        });
        // Taken away so later play goes on without them.
        for (int slot = 18; slot < 20; slot++) {
            ((boolean[]) phone.get("enemyActive"))[slot] = false;
            ((int[]) phone.get(kindField))[slot] = 0;
        }
        phone.set("weaponType", 0);
    }
}
