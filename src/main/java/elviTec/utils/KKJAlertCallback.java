package elviTec.utils;

/**
 * Receives the index of the pressed alert button: one of KKJSystemUtils.SHOW_ALERT_BTTON_*.
 */
public interface KKJAlertCallback {
    void callback(int aIndex);
}
