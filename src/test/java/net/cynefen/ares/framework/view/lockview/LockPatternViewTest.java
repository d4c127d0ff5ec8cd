package net.cynefen.ares.framework.view.lockview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

    private final List<String> detected = new ArrayList<>();

    private static boolean touch(LockPatternView view, int action, int row, int column) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, column * 100 + 50, row * 100 + 50, 0);
        return view.onTouchEvent(e);
    }

    @Test
    public void dragAcrossAMiddleDotTakesItAndDisabledInputIsIgnored() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() { }
            public void onPatternCleared() { }
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) { }
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected.add(LockPatternView.patternToString(pattern));
            }
        });

        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, 0, 2);   // passes over the top middle dot
        touch(view, MotionEvent.ACTION_MOVE, 1, 1);
        touch(view, MotionEvent.ACTION_MOVE, 0, 0);   // already taken: ignored
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        assertEquals("[1235]", detected.toString());

        view.clearPattern();
        view.disableInput();
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 2, 2));
        touch(view, MotionEvent.ACTION_UP, 2, 2);
        assertEquals(1, detected.size());
    }
}
