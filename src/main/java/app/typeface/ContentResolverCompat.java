/*
 * Forwards to the ContentResolver overload of openFileDescriptor that takes a CancellationSignal.
 */
package app.typeface;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public abstract class ContentResolverCompat
{
  public static ParcelFileDescriptor openFileDescriptor(
                                                         ContentResolver resolver,
                                                         Uri uri,
                                                         String mode,
                                                         CancellationSignal signal )
      throws FileNotFoundException
  {
    // mode is a string such as "r" or "rw"; a null signal means the open cannot be cancelled, and
    // a file that cannot be opened surfaces as FileNotFoundException.
    return resolver.openFileDescriptor( uri, mode, signal );
  }
}
