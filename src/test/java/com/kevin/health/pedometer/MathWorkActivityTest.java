/*
 * Checks the Lagrange interpolation screen: each button click adds one value to the x list, the y
 * list or the evaluation point, and calculate then writes the result or shows a toast when the
 * input is invalid or incomplete.
 */
package com.kevin.health.pedometer;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MathWorkActivityTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own freshly set-up
     * activity.
     */
    private MathWorkActivity activity = Robolectric.setupActivity(MathWorkActivity.class);

    private void add(int field, int button, String value) {
        ((EditText) activity.findViewById(field)).setText(value);
        activity.findViewById(button).performClick();
    }

    @Test
    public void interpolatesTheSquareAtTwoAndAHalf() {
        // The points (1,1), (2,4) and (3,9) lie on y = x², so the interpolant at 2.5 is 2.5² =
        // 6.25, printed after "output:" with a trailing space.
        for (String x : new String[] {"1", "2", "3"}) add(R.id.Lagrangex, R.id.addX, x);
        for (String y : new String[] {"1", "4", "9"}) add(R.id.Lagrangey, R.id.addY, y);
        add(R.id.LagrangeX0, R.id.addX0, "2.5");
        activity.findViewById(R.id.caculate).performClick();
        assertEquals("output:6.25 ", ((TextView) activity.findViewById(R.id.outputdata)).getText().toString());
    }

    @Test
    public void emptyFieldPartialNumbersAndEmptyListOnlyToast() {
        activity.findViewById(R.id.addX).performClick();
        assertEquals("请先填写数据", ShadowToast.getTextOfLatestToast());
        // A lone minus sign, a lone point and "-." are not numbers, so each is refused with the
        // same toast as an empty field.
        add(R.id.Lagrangey, R.id.addY, "-");
        add(R.id.LagrangeX0, R.id.addX0, ".");
        add(R.id.Lagrangex, R.id.addX, "-.");
        assertEquals("请先填写数据", ShadowToast.getTextOfLatestToast());
        add(R.id.Lagrangex, R.id.addX, "1");
        // One x value with no y value and no evaluation point leaves the parameters incomplete,
        // which gives a different toast.
        activity.findViewById(R.id.caculate).performClick();
        assertEquals("参数不全！！", ShadowToast.getTextOfLatestToast());
    }
}
