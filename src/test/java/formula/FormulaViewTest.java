/*
 * Tests FormulaView through its package-visible fields. setLatex renders at once and sets
 * formulaDrawable and the measured size. Unparseable or empty input clears back to a placeholder
 * of 130 by 64 dp. Wide formulas are rendered smaller to fit the screen, and setLatexDeferred
 * shows text until an ActivityTask finishes the render.
 */
package formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** FormulaView: the renderer's drawable, the placeholder, and shrinking to the screen. */
@RunWith(RobolectricTestRunner.class)
public class FormulaViewTest {
    private final FormulaView view = new FormulaView(RuntimeEnvironment.getApplication());

    @Test
    public void formulaIsDrawnAndSizedByTheRenderer() {
        // The surrounding spaces are trimmed before the LaTeX is stored.
        view.setLatex(" \\frac{a}{b} ");
        assertEquals("\\frac{a}{b}", view.getLatex());
        assertNotNull(view.formulaDrawable);
        // A width above 12 dp shows that the drawable holds real content, not an empty box.
        assertTrue(view.formulaDrawable.getIntrinsicWidth() > view.dp(12));
        // Each measured side is the larger of the minimum (130 or 64 dp) and the drawable's
        // intrinsic size.
        assertEquals(Math.max(view.dp(130), view.formulaDrawable.getIntrinsicWidth()), view.measuredWidth);
        assertEquals(Math.max(view.dp(64), view.formulaDrawable.getIntrinsicHeight()), view.measuredHeight);
    }

    @Test
    public void unparseableOrEmptyFormulaGetsThePlaceholder() {
        for (String latex : new String[] {"\\nosuchcommand{x}", "", null}) {
            // Rendering x first makes each case start from a drawn state, so the checks show that
            // the bad input clears it.
            view.setLatex("x");
            view.setLatex(latex);
            assertNull(view.formulaDrawable);
            assertFalse(view.rendering);
            assertEquals(view.dp(130), view.measuredWidth);
            assertEquals(view.dp(64), view.measuredHeight);
        }
    }

    @Test
    public void wideFormulaShrinksToTheScreenButNotBelow11() {
        String wide = "a+b+c+d+e+f+g+h+i+j+k";
        view.setLatex(wide);
        // The room available is the screen width minus 44 dp.
        int room = view.getResources().getDisplayMetrics().widthPixels - view.dp(44);
        int full = view.renderFormula(20f).getIntrinsicWidth();
        assertTrue(full > room);
        assertTrue(view.formulaDrawable.getIntrinsicWidth() < full);
        // The shrunk formula may exceed the room by at most 12 dp.
        assertTrue(view.formulaDrawable.getIntrinsicWidth() <= room + view.dp(12));

        // Three copies cannot fit even at the smallest size, so rendering stops at size 11.
        view.setLatex(wide + "+" + wide + "+" + wide);
        assertEquals(view.renderFormula(11f).getIntrinsicWidth(), view.formulaDrawable.getIntrinsicWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deferredFormulaShowsTextUntilRendered() {
        view.setLatexDeferred("x^{2}");
        assertTrue(view.rendering);
        assertNull(view.formulaDrawable);
        // Measuring with unspecified specs (0) gives the 130 dp minimum, since no drawable exists
        // yet.
        view.measure(0, 0);
        assertEquals(view.dp(130), view.getMeasuredWidth());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // White pixels show that the fallback text was drawn; native graphics mode is what
        // produces real pixels here.
        assertTrue(whitePixels(bitmap) > 0);

        // Running the task directly finishes the deferred render on the test thread.
        new ActivityTask(view, 9).run();
        assertFalse(view.rendering);
        assertNotNull(view.formulaDrawable);
    }

    private static int whitePixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) if (bitmap.getPixel(x, y) == Color.WHITE) count++;
        }
        return count;
    }
}
