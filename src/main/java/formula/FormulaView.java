/*
 * Renders a LaTeX string with JLatexMath into a white drawable, and draws white placeholder text
 * while rendering is pending or after it has failed. setLatex renders at once and shrinks the font
 * one time if the result is wider than the screen minus a margin. setLatexDeferred clears the
 * drawable, shows the pending label and posts an ActivityTask with argument 9 after 24 ms. The
 * size to report is kept in measuredWidth and measuredHeight and is never below 130×64 as computed
 * by dp.
 */
package formula;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import org.scilab.forge.jlatexmath.TeXFormula;

import ru.noties.jlatexmath.JLatexMathAndroid;
import ru.noties.jlatexmath.JLatexMathDrawable;

/** Draws a LaTeX formula, or a placeholder text when it cannot be rendered. */
public final class FormulaView extends View {
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public String latex = "";
  public float fontSize = 20f;
  public int measuredWidth, measuredHeight;
  public JLatexMathDrawable formulaDrawable;
  public boolean rendering;

  public FormulaView(Context context) {
    super(context, null);
    setBackgroundColor(Color.TRANSPARENT);
    setFocusable(true);
  }

  /** Sets the formula and renders it immediately. */
  public void setLatex(String s) {
    // A null or blank string becomes empty, which throws at once and lands in the fallback below.
    latex = s == null ? "" : s.trim();
    rendering = false;
    try {
      if (latex.isEmpty()) throw new IllegalArgumentException("Formula is empty");
      JLatexMathAndroid.init(getContext().getApplicationContext());
      // Register sans-serif/serif fonts for CJK ideographs
      TeXFormula.registerExternalFont(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS, "sans-serif", "serif");
      formulaDrawable = renderFormula(fontSize);
      // Example: 1080 px wide, not round: 1080 - dp(44) = 1036 available.
      int availableWidth = getResources().getDisplayMetrics().widthPixels
          - dp(getResources().getConfiguration().isScreenRound() ? 96 : 44); // round screens leave less usable width
      // Shrinks only when the drawable overflows and the available width exceeds the 130 minimum.
      // Example: font 20, intrinsic width 2072, available 1036 gives 20*1036/2072 = 10, raised to
      // the floor of 11. The second render may still overflow.
      if (formulaDrawable.getIntrinsicWidth() > availableWidth && availableWidth > dp(130)) {
        float shrunkFontSize = Math.max(11f,
            fontSize * availableWidth / formulaDrawable.getIntrinsicWidth());
        formulaDrawable = renderFormula(shrunkFontSize);
      }
      measuredWidth = Math.max(dp(130), formulaDrawable.getIntrinsicWidth());
      measuredHeight = Math.max(dp(64), formulaDrawable.getIntrinsicHeight());
    } catch (RuntimeException ignored) {
      formulaDrawable = null;
      measuredWidth = dp(130);
      measuredHeight = dp(64);
    }
    requestLayout();
    invalidate();
  }

  public String getLatex() { return latex; }

  public void setFormulaTextSize(float sizeSp) {
    // Only stores the size, with a floor of 10; it takes effect on the next setLatex and does not
    // re-render.
    fontSize = Math.max(10f, sizeSp);
  }

  /** Shows the rendering placeholder and renders the formula shortly after. */
  public void setLatexDeferred(String s) {
    latex = s == null ? "" : s.trim();
    formulaDrawable = null;
    rendering = true;
    measuredWidth = dp(130);
    measuredHeight = dp(64);
    requestLayout();
    postDelayed(new ActivityTask(this, 9), 24);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int desiredWidth = measuredWidth == 0 ? dp(130) : measuredWidth;
    int desiredHeight = measuredHeight == 0 ? dp(64) : measuredHeight;
    int width = View.resolveSize(desiredWidth, widthMeasureSpec);
    int height = View.resolveSize(desiredHeight, heightMeasureSpec);
    // The minimum size wins even when the parent's spec is smaller.
    setMeasuredDimension(Math.max(width, dp(130)), Math.max(height, dp(64)));
  }

  @Override public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (formulaDrawable == null) {
      paint.setColor(0xFFFFFFFF);
      paint.setTextSize(dp(13));
      paint.setTypeface(Typeface.DEFAULT);
      Paint.FontMetrics fm = paint.getFontMetrics();
      // Ascent is negative, so this centres the text vertically on the view's height.
      float baseline = (getHeight() - fm.ascent - fm.descent) / 2f;
      String label = rendering ? "正在渲染公式" : "公式暂不能预览";
      canvas.drawText(label, dp(8), baseline, paint);
      return;
    }
    int leftPadding = dp(4);
    // Centres the formula vertically; clamping at 0 top-aligns formulas taller than the view.
    int topPadding = Math.max(0, (getHeight() - formulaDrawable.getIntrinsicHeight()) / 2);
    formulaDrawable.setBounds(
        leftPadding, topPadding, leftPadding + formulaDrawable.getIntrinsicWidth(),
        topPadding + formulaDrawable.getIntrinsicHeight());
    formulaDrawable.draw(canvas);
  }

  public JLatexMathDrawable renderFormula(float textSizeSp) {
    JLatexMathDrawable.Builder builder = JLatexMathDrawable.builder(latex);
    float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
    // The size is given in sp and scaled by scaledDensity, so it follows the user's font-scale
    // setting.
    builder.textSize(textSizeSp * scaledDensity);
    builder.color(0xFFFFFFFF);
    builder.padding(dp(6), dp(4), dp(6), dp(4));
    return builder.build();
  }

  public int dp(int value) {
    float density = getResources().getDisplayMetrics().density;
    // Density is capped at 1, so values never scale up: dp(130) is 130 px at density 3 and 65 px
    // at density 0.5. The result is at least 1.
    return Math.max(1, Math.round(value * Math.min(1f, density)));
  }
}
