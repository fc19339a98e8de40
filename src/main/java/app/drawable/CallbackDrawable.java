/*
 * Abstract drawable that is also a Drawable.Callback, leaving onDrawableChanged for subclasses to
 * implement.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public abstract class CallbackDrawable extends Drawable implements Drawable.Callback, DrawableHost
{
  abstract public void onDrawableChanged( Drawable drawable );
}
