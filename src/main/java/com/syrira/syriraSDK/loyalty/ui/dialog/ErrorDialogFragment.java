package com.syrira.syriraSDK.loyalty.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.network.api.ApiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loyalty screens' message dialog. The result of a claim: no error or code 200 is a success,
 * anything else shows the server's error message. Its host activity hears how it closed through
 * DialogListener.
 */
public class ErrorDialogFragment extends DialogFragment {
    private static final int RESULT = 0;

    private boolean confirmed;

    public interface DialogListener {
        void onDialogDismissed(int id);

        void onDialogConfirmed(int id);
    }

    public static ErrorDialogFragment newInstance(ApiError result) {
        Bundle args = new Bundle();
        args.putInt("id", RESULT);
        args.putBoolean("success", result == null || result.code == 200);
        args.putString("body", result == null ? null : result.body);
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String message = args.getBoolean("success") ? getString(R.string.claim_success) : errorMessage(args.getString("body"));
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    confirmed = true;
                    if (listener() != null) listener().onDialogConfirmed(args.getInt("id"));
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!confirmed && listener() != null) listener().onDialogDismissed(requireArguments().getInt("id"));
    }

    /** The "message" of the error JSON ({"message","code"}), else a general text. */
    private String errorMessage(String body) {
        try {
            String message = body == null ? "" : new JSONObject(body).optString("message");
            if (!message.isEmpty()) return message;
        } catch (JSONException e) {
            // not JSON: the general text
        }
        return getString(R.string.claim_failed);
    }

    private DialogListener listener() {
        return getActivity() instanceof DialogListener ? (DialogListener) getActivity() : null;
    }
}
