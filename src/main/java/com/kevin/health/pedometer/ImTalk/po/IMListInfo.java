/*
 * Serializable holder for a list of IMMessage; the list starts empty, so the getter returns null
 * only after setUserAll(null), and the setter keeps the caller's list rather than copying it.
 */
package com.kevin.health.pedometer.ImTalk.po;

import com.tencent.android.talk.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class IMListInfo implements Serializable {

    private static final long serialVersionUID = -6086926639445816828L;

    public void setUserAll(ArrayList<IMMessage> userAll) {
        this.userAll = userAll;
    }

    public ArrayList<IMMessage> getUserAll() {
        return userAll;
    }

    private ArrayList<IMMessage> userAll = new ArrayList<IMMessage>();


}
