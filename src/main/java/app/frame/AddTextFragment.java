/*
 * Shows a dialog where the user types or pastes text and hands the result back through a listener.
 * onCreateView inflates the layout, keeps the input field and paste button, focuses the input and
 * opens the soft keyboard. onViewCreated then wires three things: the OK button, a watcher that
 * hides the paste button while text is being added, and a paste action that appends plain-text
 * clipboard content. A caller receives the text only after registering a TextListener through
 * setTextListener; with none set, OK just closes the dialog.
 */
package app.frame;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.waterfall.photoframes.R;

public class AddTextFragment extends androidx.fragment.app.DialogFragment {

    private EditText inputText;
    private Button pasteButton;

    public AddTextFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View addTextLayout = inflater.inflate(R.layout.addtext, container);

        inputText = (EditText) addTextLayout.findViewById(R.id.txt_yourName);
        pasteButton = (Button) addTextLayout.findViewById(R.id.paste);

        inputText.requestFocus();
        // The keyboard opens together with the dialog, so the field focused just above can be
        // typed into at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return addTextLayout;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Button b = v.findViewById(R.id.okk);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and the text is still read
                // afterwards from the same inputText view.
                dismiss();
                if (AddTextFragment.this.textListener != null) {
                    AddTextFragment.this.textListener.onTextEntered(inputText.getText().toString());
                }
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // count is the number of characters inserted by this change. Any typing or paste
                // hides the button, while a pure deletion such as backspace (count 0) shows it
                // again.
                if(count > 0){
                    pasteButton.setVisibility(View.GONE);
                }else{
                    pasteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // An empty clipboard and a clip that is not plain text both end in the same toast,
                // and the field is left unchanged.
                if (!clipboard.hasPrimaryClip()) {
                    Toast.makeText(getContext(), "please copy text", Toast.LENGTH_SHORT).show();
                } else if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    Toast.makeText(getContext(), "please copy text", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first clip item is used, and it is appended to the end of the text
                    // rather than inserted at the cursor: typed "Hi " plus clip "there" gives "Hi
                    // there". setText then fires the watcher with a positive count, which hides
                    // the paste button.
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    String typedText = inputText.getText().toString();
                    String clipText = item.getText().toString();

                    inputText.setText(typedText + clipText);
                }
            }
        });
    }

    public static interface TextListener {
        /**
         * Receives the entered string when OK is pressed; it may be empty.
         */
        public void onTextEntered(String text);
    }

    /**
     * Null until setTextListener is called, in which case OK only dismisses the dialog.
     */
    private TextListener textListener;

    public void setTextListener(TextListener textListener) {
        this.textListener = textListener;
    }
}
