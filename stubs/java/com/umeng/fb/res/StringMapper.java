// Stands in for the Umeng feedback SDK's com.umeng.fb.res.StringMapper (no registry serves it): finds
// the SDK's string resources in the app by name.
package com.umeng.fb.res;

import android.content.Context;

public class StringMapper {
    /** Id of the string "umeng_fb_contact_update_at" (the "last updated" label), 0 when absent. */
    public static int umeng_fb_contact_update_at(Context context) {
        return context.getResources().getIdentifier("umeng_fb_contact_update_at", "string", context.getPackageName());
    }
}
