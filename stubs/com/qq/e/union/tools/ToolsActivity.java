// Stand-in for the GDT ad SDK's debugging tools screen: a plain activity.
package com.qq.e.union.tools;

import android.app.Activity;

public class ToolsActivity extends Activity {
}
