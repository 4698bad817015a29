/*
 * Static helpers for Android views: hiding the soft keyboard, restyling a support SearchView,
 * toggling edit fields, attaching input filters and watchers for amounts and phone numbers, and
 * enabling whole view trees. The amount formatter detaches its own watchers while it rewrites the
 * text, so its edits do not re-enter them.
 */
package ru.obvonex.tabletpos.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.FractionDigitsFilter;
import ru.obvonex.tabletpos.ui.input.MaskTextWatcher;
import ru.obvonex.tabletpos.ui.input.RangeInputFilter;
import ru.obvonex.tabletpos.ui.input.TrimmingTextWatcher;

import org.apache.commons.lang3.StringUtils;

public abstract class ViewUtils {

    public static void hideKeyboard(View view) {
        // Does nothing for a null view or for one without a context. The keyboard is hidden for
        // the window the view is attached to.
        if (view != null && view.getContext() != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void styleSearchView(SearchView searchView, int hintResourceId, Resources resources) {
        searchView.setSearchableInfo(null);
        searchView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);

        searchText.setTextColor(resources.getColor(R.color.edittext_text_color));
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textsize_header));
        searchText.setHintTextColor(resources.getColor(R.color.edittext_hint_color));
        searchText.setBackgroundResource(android.R.color.transparent);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        SpannableString ssb = new SpannableString(resources.getString(hintResourceId));
        Drawable drawable = resources.getDrawable(R.drawable.ico_search);
        // Zero bounds give the image span no width, so the hint character at index 1 is drawn as
        // nothing. The hint string needs at least two characters or setSpan throws.
        drawable.setBounds(0, 0, 0, 0);
        ssb.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        searchText.setHint(ssb);

        ViewGroup searchPlate = (ViewGroup) searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundResource(android.R.color.transparent);

        // The close button is a private field reached by reflection. If the field is absent or
        // inaccessible, the exception is swallowed and the default icon remains.
        try {
            Field mCloseButton = SearchView.class.getDeclaredField("mCloseButton");
            mCloseButton.setAccessible(true);

            ImageView imgView = (ImageView) mCloseButton.get(searchView);
            imgView.setImageResource(R.drawable.ico_clear_dark);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException ex) {
        }
    }

    public static void setEditEnabled(MaterialEditText met, boolean enabled) {
        // Enabled state, focusability and underline visibility all follow the one flag; the
        // underline is hidden while editing is off.
        met.setEnabled(enabled);
        met.setFocusable(enabled);
        met.setHideUnderline(!enabled);
    }


    public static void restrictToDecimal(EditText view) {
        // Replaces any earlier filters with a range check from zero to Limits.MAX_TOTAL and a
        // limit of two fraction digits.
        view.setFilters(new InputFilter[]{
            new RangeInputFilter(BigDecimal.ZERO, Limits.MAX_TOTAL),
            new FractionDigitsFilter(2)
        });
    }

    public static void applyPhoneMask(EditText editText) {
        // The length filter caps the field at the mask's 17 characters; setFilters also drops any
        // filters set before.
        editText.addTextChangedListener(new MaskTextWatcher("+d (ddd) ddd-dddd", editText));
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter("+d (ddd) ddd-dddd".length())});
    }

    public static void addFormattingWatcher(final EditText editText) {
        // Both watchers share one list so the formatter can detach and re-attach them together,
        // keeping the trimming watcher ahead of it.
        final List<TextWatcher> watchers = new ArrayList<>();
        watchers.add(new TrimmingTextWatcher(editText));
        watchers.add(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();

                String text = s.toString();
                // Converts the selection to positions in the text without spaces, so it can be
                // mapped onto the regrouped text afterwards.
                selectionStart -= StringUtils.countMatches((CharSequence) text.substring(0, selectionStart), ' ');
                selectionEnd -= StringUtils.countMatches((CharSequence) text.substring(0, selectionEnd), ' ');

                String formatted = MoneyFormatter.formatGroupedNumber(text);

                // Walks only the part before the first '.', moving each selection end one step
                // right for every space left of it. Example: if formatting yields "1 234" with the
                // cursor after the fourth digit, the position 4 becomes 5 at the space at index 1,
                // which leaves the cursor after the last digit.
                for (int i = 0; i < formatted.length() && formatted.charAt(i) != '.'; ++i) {
                    if (formatted.charAt(i) == ' ') {
                        if(i < selectionStart){
                            ++selectionStart;
                        }

                        if(i < selectionEnd){
                            ++selectionEnd;
                        }
                    }
                }

                // setText would fire both watchers again and loop, so they are removed first and
                // restored before the selection is set.
                removeWatchers(editText, watchers);
                editText.setText(formatted);
                addWatchers(editText, watchers);
                editText.setSelection(selectionStart, selectionEnd);
            }
        });
        addWatchers(editText, watchers);
    }


    private static void removeWatchers(EditText editText, List<TextWatcher> watchers) {
        for (TextWatcher watcher : watchers) {
            editText.removeTextChangedListener(watcher);
        }
    }

    private static void addWatchers(EditText editText, List<TextWatcher> watchers) {
        for (TextWatcher watcher : watchers) {
            editText.addTextChangedListener(watcher);
        }
    }

    public static void setEnabledRecursive(ViewGroup viewGroup, boolean isEnabled) {
        // Recurses depth first into nested groups; the group passed in keeps its own enabled
        // state.
        for (int i = 0, count = viewGroup.getChildCount(); i < count; ++i) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(isEnabled);
            if (view instanceof ViewGroup) {
                setEnabledRecursive((ViewGroup) view, isEnabled);
            }
        }
    }
}
