// Stands in for the Umeng feedback SDK's com.umeng.fb.model.UserInfo (no registry serves it): the
// user's contact entries (UmengContactActivity keeps its text under "plain").
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
    private Map<String, String> contact;

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }
}
