// Stand-in for the outside library org.cny.awf (no registry serves it): the base of the app's activities.
package org.cny.awf.base;

import android.app.Activity;

/**
 * Base activity. It sets no content and adds no window feature, so subclasses keep
 * calling setTheme and requestWindowFeature themselves.
 */
public class BaseAty extends Activity {
}
