package trikita.anvil;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Small replacement for Anvil's RenderableView, written from its one caller: a FrameLayout whose
 * view() builds the content, called when it is attached to a window.
 */
public abstract class RenderableView extends FrameLayout {

    public RenderableView(Context context) {
        super(context);
    }

    public abstract void view();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        view();
    }
}
