/*
 * Builds the loyalty screens' alert dialog in one of three modes chosen by its arguments: a claim
 * result, the no-connection error, or an offer overlay whose text is fetched after the dialog is
 * built. Closing through OK or any other way reports once to the host activity, if it implements
 * DialogListener, with the id stored in the arguments.
 */
package com.syrira.syriraSDK.loyalty.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailViewQueryModel;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.MappingException;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * The loyalty screens' message dialog. The result of a claim: no error or code 200 is a success,
 * anything else shows the server's error message. Also the no-connection error, and a happy hour or
 * day offer's overlay, showing its detail view's title and subtitle. Its host activity hears how it
 * closed through DialogListener.
 */
public class ErrorDialogFragment extends DialogFragment {
    /**
     * The only id any factory stores, so a listener gets 0 from every dialog made here.
     */
    private static final int RESULT = 0;

    /**
     * Set by the OK button before the dialog closes, so onDismiss does not also report a
     * dismissal. It lives in a field, not the arguments, and starts false on a recreated fragment.
     */
    private boolean confirmed;

    public interface DialogListener {
        void onDialogDismissed(int id);

        void onDialogConfirmed(int id);
    }

    public static ErrorDialogFragment newInstance(ApiError result) {
        Bundle args = new Bundle();
        args.putInt("id", RESULT);
        // Example: a null result or code 200 gives the success text; code 400 with a body gives
        // that body's message.
        args.putBoolean("success", result == null || result.code == HttpURLConnection.HTTP_OK);
        args.putString("body", result == null ? null : result.body);
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The no-connection error. */
    public static ErrorDialogFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("id", RESULT);
        args.putBoolean("offline", true);
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The overlay of a happy hour or happy day offer. */
    public static ErrorDialogFragment newInstance(String offerId) {
        Bundle args = new Bundle();
        args.putInt("id", RESULT);
        args.putString("offer_id", offerId);
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String message;
        // The modes are checked in this order: an offer id wins over offline, and neither present
        // means a claim result.
        if (args.containsKey("offer_id")) {
            // Starts empty; showOffer replaces it if the detail view arrives with both texts.
            message = "";
        } else if (args.getBoolean("offline")) {
            message = getString(R.string.no_connection);
        } else {
            message = args.getBoolean("success") ? getString(R.string.claim_success) : errorMessage(args.getString("body"));
        }
        AlertDialog alert = new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    confirmed = true;
                    if (listener() != null) listener().onDialogConfirmed(args.getInt("id"));
                })
                .create();
        if (args.containsKey("offer_id")) showOffer(alert, args.getString("offer_id"));
        return alert;
    }

    /** Puts the offer's detail view title and subtitle into the dialog once they arrive. */
    private void showOffer(AlertDialog alert, String offerId) {
        Syrira.getInstance().networkManager.queryDetailView(offerId, "OFFER", new ApiCallback() {
            @Override
            public void onSuccess(Object model, ApiError response) {
                try {
                    // Parses response.body itself, not the model argument. A parse or mapping
                    // failure is printed and the message stays empty; onError ignores failures
                    // likewise.
                    DetailViewQueryModel query = JsonMapper.fromJson(DetailViewQueryModel.class, new JSONObject(response.body));
                    DetailView view = query.getAssets() != null ? query.getAssets().getDetailView() : null;
                    if (view != null && view.getTitle() != null && view.getSubTitle() != null) {
                        // The texts are looked up by the default locale's toString form, such as
                        // "en_US".
                        String language = Locale.getDefault().toString();
                        alert.setMessage(view.getTitle().getText().get(language) + "\n" + view.getSubTitle().getText().get(language));
                    }
                } catch (MappingException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
            }
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, the OK button included; the confirmed flag limits that case to the
        // single confirmed callback.
        if (!confirmed && listener() != null) listener().onDialogDismissed(requireArguments().getInt("id"));
    }

    /** The "message" of the error JSON ({"message","code"}), else a general text. */
    private String errorMessage(String body) {
        try {
            // Examples: {"message":"Not enough points"} returns that text; {"code":400}, a null
            // body or plain non-JSON text all fall through to the general claim-failed string.
            String message = body == null ? "" : new JSONObject(body).optString("message");
            if (!message.isEmpty()) return message;
        } catch (JSONException e) {
            // not JSON: the general text
        }
        return getString(R.string.claim_failed);
    }

    private DialogListener listener() {
        // Null when there is no activity or it does not implement DialogListener, and both callers
        // then skip the call.
        return getActivity() instanceof DialogListener ? (DialogListener) getActivity() : null;
    }
}
