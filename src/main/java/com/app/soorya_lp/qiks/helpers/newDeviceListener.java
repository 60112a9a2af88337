/*
 * Callback that receives the chat built for a newly found device.
 */
package com.app.soorya_lp.qiks.helpers;

public interface newDeviceListener {
    void onNewDeviceReceived(GroupChat chat);
}
