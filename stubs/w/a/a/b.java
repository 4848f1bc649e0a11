// Stand-in for an unidentified library, known here only by its shortened names (w.a.a.*; not found
// among the libraries the app names): a page indicator drawn as an ItemDecoration over a ViewPager2's
// pages (GuideFragment adds it): one dot per page near the bottom edge, the current page's dot in the
// colour of the style given with w(), the others fainter, following the swipe.
package w.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class b extends RecyclerView.ItemDecoration {
    private w.a.a.d.a style = new w.a.a.d.a();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public b w(w.a.a.d.a style) {
        this.style = style;
        return this;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count < 2 || !(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        View firstView = lm.findViewByPosition(first);
        float progress = 0f;
        if (firstView != null && firstView.getWidth() > 0) {
            progress = Math.min(1f, Math.max(0f, -firstView.getLeft() / (float) firstView.getWidth()));
        }

        float density = parent.getResources().getDisplayMetrics().density;
        float radius = 3.5f * density;
        float gap = 10f * density;
        float totalWidth = count * radius * 2 + (count - 1) * gap;
        float startX = (parent.getWidth() - totalWidth) / 2f + radius;
        float y = parent.getHeight() - 28f * density;

        int normal = (style.selectedColor & 0x00FFFFFF) | (((style.selectedColor >>> 24) * 3 / 10) << 24);
        paint.setColor(normal);
        for (int i = 0; i < count; i++) {
            c.drawCircle(startX + i * (radius * 2 + gap), y, radius, paint);
        }
        // The current dot slides towards the next page as the user swipes.
        float x = startX + (first + progress) * (radius * 2 + gap);
        paint.setColor(style.selectedColor);
        c.drawCircle(x, y, radius, paint);
    }
}
