import static org.junit.Assert.assertEquals;

import org.junit.After;

/** What the tests of both MIDlets share: the key codes, the phone being played, and the checks after each test. */
public abstract class MidletTestBase {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    Phone phone;

    @After
    public void stopAndCheckPaint() throws Exception {
        if (phone != null) {
            phone.stop();
        }
        String paintErrors = Phone.paintErrors.toString();
        Phone.paintErrors.clear();
        assertEquals("paint threw", "[]", paintErrors);
    }

    void startToMenu(String midletClass) throws Exception {
        phone = Phone.start(midletClass);
        phone.waitForState(2);
    }

    /** Moves right along the main menu until its item field shows the item, then selects it. */
    void chooseMenuItem(String itemField, int item) throws Exception {
        while (phone.number(itemField) != item) {
            phone.press(RIGHT);
        }
        phone.press(SELECT);
    }
}
