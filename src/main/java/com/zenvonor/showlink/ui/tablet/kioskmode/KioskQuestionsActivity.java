/*
 * Full-screen kiosk form that asks the current lead the current show's kiosk-mode custom questions
 * and saves the answers back to that lead. updateCustomFields builds one row per kiosk field and
 * records each field's position in kioskQuestionsIndexes, so row i of questionsList maps back to
 * its custom field. Option rows use their FlowLayout tag for the last activated button, and text
 * rows keep their EditText there. FooterClicks.onSubmitClick reads those tags in the same row
 * order, checks required fields, writes the values and opens the thanks screen. An inactivity
 * timer restarts on each interaction and on resume, and is cancelled on pause.
 */
package com.zenvonor.showlink.ui.tablet.kioskmode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.CustomFieldRec;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.managers.LeadManager;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.InactivityTimer;
import com.zenvonor.showlink.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class KioskQuestionsActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.kiosk_mode_title)
    TextView title;

    @BindView(R.id.logoImageView)
    ImageView image;

    @BindView(R.id.questions_list)
    LinearLayout questionsList;

    private SettingsManager mSettingsManager;
    /**
     * Seconds without interaction passed to InactivityTimer when it is first created.
     */
    private static final int AUTO_CLOSE_KIOSK_SECONDS = 120;
    private InactivityTimer inactivityTimer;

    /**
     * Position of each shown question in the show's custom field list, in row order; submit maps
     * row i to customFields.get(kioskQuestionsIndexes.get(i)).
     */
    private List<Integer> kioskQuestionsIndexes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assign layout
        setContentView(R.layout.kiosk_mode_questions);
        //Set full screen and keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Get properties from settings
        mSettingsManager = SettingsManager.getInstance(getApplicationContext());
        BasicShow show = mSettingsManager.getCurrentShow();

        //Set Kiosk title and icon
        try {
            byte[] decodedImage = Base64.decode(show.getKioskWelcomeImg(), Base64.DEFAULT);
            Bitmap bitMap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
            image.setImageBitmap(bitMap);
        } catch (Exception e) {
        }
        title.setText(mSettingsManager.getCurrentShow().getKioskQuestionsHeaderText());

        updateCustomFields();
    }

    @OnClick(R.id.root_view)
    protected void onRootClick(){
        closeKeyboard();
    }

    @OnTouch(R.id.questions_list)
    protected boolean closeKeyboard() {
        return closeKeyboard(getCurrentFocus());
    }

    public synchronized void updateCustomFields() {
        // All view work is posted to the UI thread, so callers on other threads do not touch views
        // directly.
        this.runOnUiThread(() -> {
            Lead currentLead = mSettingsManager.getCurrentLead();

            // Rows are rebuilt from scratch on each call, and kioskQuestionsIndexes is cleared
            // below to stay in step with them.
            questionsList.removeAllViews();

            List<CustomFieldRec> customFields = mSettingsManager.getCurrentShow().getCustomFieldRecList();
            LayoutInflater inflater = getLayoutInflater();

            //Colors for alternating rows gray, white, gray, white...
            int white = getResources().getColor(android.R.color.white);
            int grey = getResources().getColor(R.color.gray_very_light);
            boolean alternateColor = false;
            kioskQuestionsIndexes.clear();

            for (int i = 0; i < customFields.size(); i++) {
                CustomFieldRec field = customFields.get(i);
                // Fields not flagged for kiosk mode get no row, so row and field positions differ;
                // kiosk fields at positions 1 and 3 give rows 0 and 1 with indexes [1, 3].
                if (!field.isKioskMode())
                    continue;
                kioskQuestionsIndexes.add(i);
                View questionsRow = inflater.inflate(R.layout.kiosk_questions_row, null);
                FlowLayout questionsRowOptionsLayout = questionsRow.findViewById(R.id.question_options);

                TextView questionTextView = questionsRow.findViewById(R.id.question_text);
                questionTextView.setText(field.getLabel());

                boolean hasFieldValue = false;
                // Lead custom fields are numbered from 1, so field position i reads lead field i +
                // 1; onSubmitClick writes back with the same offset.
                String fieldValue = currentLead.getCustomField(i + 1);
                switch (field.getType()) {
                    case BUTTON:
                        // Options come from a pipe-separated list, and empty entries such as the
                        // middle one in "A||B" are skipped. A trailing none button is added and
                        // selected when no option matches the stored value.
                        String[] options = field.getSelectionList().split("\\|");
                        for (String text : options) {
                            if(text == null || text.isEmpty()) continue;
                            boolean isSelected = text.equals(fieldValue);
                            hasFieldValue |= isSelected;
                            addButtonWithText(questionsRowOptionsLayout, text, isSelected,false);
                        }
                        addButtonWithText(questionsRowOptionsLayout, getString(R.string.none_custom_field_3), !hasFieldValue,false);
                        break;
                    case CHECKBOX:
                        // Checkbox fields store "1" for Yes; any other stored value selects No.
                        boolean checked = fieldValue.equals("1");
                        addButtonWithText(questionsRowOptionsLayout, "Yes", checked,false);
                        addButtonWithText(questionsRowOptionsLayout, "No", !checked,false);
                        break;
                    case MULTIPLE:
                        String[] checkboxOptions = field.getSelectionList().split("\\|");
                        // Stored multiple values are joined with ", ", the separator onSubmitClick
                        // also uses; "Red, Blue" activates the Red and Blue buttons.
                        String[] fieldValueSelectedOptions = fieldValue.split(", ");
                        for (String text : checkboxOptions) {
                            if(text == null || text.isEmpty()) continue;
                            boolean isChecked = false;
                            for (String selectedOption : fieldValueSelectedOptions)
                                if (selectedOption.equals(text)) {
                                    isChecked = true;
                                    break;
                                }
                            hasFieldValue |= isChecked;
                            addButtonWithText(questionsRowOptionsLayout, text, isChecked, true);
                        }
                        addButtonWithText(questionsRowOptionsLayout, getString(R.string.none_custom_field_3), !hasFieldValue, true);
                        break;
                    case TEXT:
                        EditText editText = new AppCompatEditText(this);
                        editText.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        editText.setText(fieldValue);
                        // Text rows keep the EditText as the row tag, so submit reads its text
                        // through the same TextView cast used for buttons.
                        questionsRowOptionsLayout.setTag(editText);
                        questionsRowOptionsLayout.addView(editText);
                        break;
                }
                // alternateColor starts false, so the first row is grey and the rows then
                // alternate.
                questionsRow.setBackgroundColor(alternateColor ? white : grey);
                alternateColor = !alternateColor;
                questionsList.addView(questionsRow);
            }

            View footerView = inflater.inflate(R.layout.kiosk_mode_questions_footer, null);
            // The footer is added after all question rows, so rows 0 to n-1 stay aligned with
            // kioskQuestionsIndexes.
            ButterKnife.bind(new FooterClicks(), footerView);
            questionsList.addView(footerView);
        });
    }

    private void addButtonWithText(FlowLayout options, String text, boolean isSelected, boolean multiple) {
        Button button = (Button) getLayoutInflater().inflate(R.layout.kiosk_question_button, null, false);
        button.setText(text);
        button.setOnClickListener(this);
        // The tag records whether the row allows several choices; selectOption reads it back as a
        // boolean.
        button.setTag(multiple);
        options.addView(button);
        // selectOption runs after the button is added because it reads the button's parent row.
        if (isSelected)
            selectOption(button);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event restarts the inactivity countdown.
        restartCloseTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restartCloseTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCloseTimer();
    }

    private void stopCloseTimer() {
        if (inactivityTimer != null)
            inactivityTimer.cancel();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (inactivityTimer != null)
            inactivityTimer.shutdown();
    }

    public void restartCloseTimer() {
        // The timer is created on the first resume or interaction and is only notified of activity
        // after that.
        if (inactivityTimer != null)
            inactivityTimer.onActivity();
        else
            inactivityTimer = new InactivityTimer(this, AUTO_CLOSE_KIOSK_SECONDS);
    }

    @Override
    public void onClick(View v) {
        closeKeyboard();
        selectOption(v);
    }

    private void selectOption(View v) {
        // Every option button's parent is its row's FlowLayout, whose tag holds the row's current
        // selection.
        FlowLayout questionOptions = (FlowLayout) v.getParent();
        AppCompatButton previousSelection = (AppCompatButton) questionOptions.getTag();
        boolean multiple = (boolean) v.getTag();

        //Make button exclusive
        if (previousSelection != null && !previousSelection.equals(v) && !multiple)
            previousSelection.setActivated(false);

        //Button is none
        if (((AppCompatButton) v).getText().equals(getString(R.string.none_custom_field_3))) {
            // Pressing none in a multiple row clears every option first; any other button clears
            // the row's last child, which is none in button and multiple rows and No in checkbox
            // rows.
            if (multiple)
                resetOptions(questionOptions);
        } else
            questionOptions.getChildAt(questionOptions.getChildCount() - 1).setActivated(false);

        // Example in a multiple row with Red and Blue active: tapping Red turns it off, the tag is
        // cleared, and the loop below sets it back to Blue.
        v.setActivated(!v.isActivated());
        // The row tag is the last activated button or null. onSubmitClick reads it as the single
        // answer. A multiple row keeps another option that is still active.
        questionOptions.setTag(v.isActivated() ? v : null);
        if (multiple && !v.isActivated())
            for (int i = 0; i < questionOptions.getChildCount() - 1; i++)
                if (questionOptions.getChildAt(i).isActivated())
                    questionOptions.setTag(questionOptions.getChildAt(i));

        // When nothing is left activated the last button is turned back on, so a row never ends a
        // tap with no button active.
        if (selectedOptionsCount(questionOptions) == 0)
            questionOptions.getChildAt(questionOptions.getChildCount() - 1).setActivated(true);
    }

    private void resetOptions(FlowLayout options) {
        for (int i = 0; i < options.getChildCount(); i++)
            options.getChildAt(i).setActivated(false);
    }

    private int selectedOptionsCount(FlowLayout options) {
        int count = 0;
        for (int i = 0; i < options.getChildCount(); i++)
            if (options.getChildAt(i).isActivated())
                count++;
        return count;
    }

    /**
     * Footer click target; as an inner class it reads the activity's rows and indexes directly.
     */
    class FooterClicks {
        @OnClick(R.id.startButton)
        protected void onSubmitClick() {
            Lead currentLead = mSettingsManager.getCurrentLead();
            Lead updatedLead = new Lead();
            // Answers are collected on a copy, so an early return for a missing required answer
            // leaves currentLead untouched.
            updatedLead.copyData(currentLead);

            List<CustomFieldRec> customFields = mSettingsManager.getCurrentShow().getCustomFieldRecList();

            // The footer sits past the last question row, so this loop never reads it.
            for (int i = 0; i < kioskQuestionsIndexes.size(); i++) {
                int fieldIndex = kioskQuestionsIndexes.get(i);
                CustomFieldRec field = customFields.get(fieldIndex);

                FlowLayout questionsRowOptionsLayout = questionsList.getChildAt(i).findViewById(R.id.question_options);
                TextView previousSelection = (TextView) questionsRowOptionsLayout.getTag();

                // The row tag gives one value: the last activated button's text or the EditText
                // content, with none mapped to empty.
                String value = previousSelection == null ? "" : previousSelection.getText().toString();
                if(value.equals(getString(R.string.none_custom_field_3)))
                    value = "";

                boolean isEmpty = value.isEmpty();

                // The first required question left empty shows an alert and ends the submit, so
                // nothing is saved.
                if (field.isKioskModeRqd() && isEmpty) {
                    runOnUiThread(() -> {
                        AlertHelper.showAlert(KioskQuestionsActivity.this, getString(R.string.kiosk_questions_required));
                    });
                    return;
                }
                if (field.getType() == CustomFieldRec.CustomFieldRecType.BUTTON)
                    value = value.equals(getString(R.string.none_custom_field_3)) ? "" : value;
                else if (field.getType() == CustomFieldRec.CustomFieldRecType.MULTIPLE) {
                    // A multiple row's tag holds only one option, so the value is rebuilt from all
                    // activated buttons except the trailing none; Red and Blue give "Red, Blue".
                    StringBuilder builder = new StringBuilder();
                    for (int j = 0; j < questionsRowOptionsLayout.getChildCount() - 1; j++)
                        if (questionsRowOptionsLayout.getChildAt(j).isActivated()) {
                            if (builder.length() > 0)
                                builder.append(", ");
                            builder.append(((TextView) questionsRowOptionsLayout.getChildAt(j)).getText());
                        }
                    value = builder.toString();
                } else if (field.getType() == CustomFieldRec.CustomFieldRecType.CHECKBOX && !isEmpty)
                    value = value.equals("Yes") ? "1" : "0";
                // Written to the lead field numbered from 1, matching the read in
                // updateCustomFields; checkbox answers arrive here as "1" or "0".
                updatedLead.setCustomField(fieldIndex + 1, value);
            }

            //Update currentLead
            currentLead.copyData(updatedLead);
            // The edited lead is stored back in settings before LeadManager updates it and the
            // thanks screen opens.
            mSettingsManager.setCurrentLead(currentLead);

            LeadManager.getInstance().updateLead(KioskQuestionsActivity.this, currentLead, true, false);
            startActivity(new Intent(KioskQuestionsActivity.this, KioskThanksActivity.class));
            finish();
        }

        @OnClick(R.id.cancel_image)
        public void onCancelClick() {
            // Cancel discards all answers, since nothing is written to the lead before submit.
            finish();
        }
    }


}
