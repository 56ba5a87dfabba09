/*
 * Shows modal alert dialogs for an Activity and passes button presses to a
 * GameAlertDialogInterface callback. The plain overload shows only an OK button with no handler.
 * The two-button form calls onClickOkHandler for OK and onClickCancelHandler for Cancel. The
 * OK-only form also calls onClickCancelHandler when the dialog is cancelled without a button, for
 * example by the back key.
 */
package com.sytavel.xiuxian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 游戏弹窗
 */
public class GameDialog {

    public interface GameAlertDialogInterface {
        void onClickOkHandler();

        void onClickCancelHandler();
    }

    /**
     * Both handler overloads build their OK listener here, so OK maps to onClickOkHandler in each
     * of them. The handler is captured as it is and used only when OK is pressed.
     */
    private static DialogInterface.OnClickListener okClick(final GameAlertDialogInterface handler) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.onClickOkHandler();
            }
        };
    }

    /**
     * With a null listener the OK button still closes the dialog, but nothing is called back.
     */
    public static void showAlertDialog(Activity activity, String msg) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showAlertDialog(Activity activity, String msg, final GameAlertDialogInterface handler) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okClick(handler))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.onClickCancelHandler();
                    }
                })
                .show();
    }

    /**
     * The OnCancelListener fires only when the dialog is cancelled, not when OK dismisses it. So
     * the handler hears exactly one of the two calls, whichever way the dialog closes.
     */
    public static void showAlertDialogOnlyOk(Activity activity, String msg, final GameAlertDialogInterface handler) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okClick(handler))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.onClickCancelHandler();
                    }
                })
                .show();
    }
}
