/*
 * Shows the operations journal as a filtered list and lets the user narrow it by date range, log
 * level, operation type and user, change the sort, or wipe the journal. Filter values live in a
 * DocumentListFilter that is loaded from AppSettings on the first refresh and saved back when
 * Apply is pressed. The selected levels, types and users are also kept in fields, and the
 * selection dialogs replace those fields. The data source from createDataSource turns the filter
 * into a journal query, and notifyLoaded hands the cursor to the list adapter and redraws the
 * filter field texts.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.common.log.LogEntry;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.filter.DocumentListFilter;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.log.LogAdapter;
import ru.obvonex.tabletpos.ui.dialog.WaitDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.UserSelectDialog;
import ru.obvonex.tabletpos.ui.screen.base.DataManagementActivity;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;
import ru.obvonex.tabletpos.ui.widget.DateRangeField;
import ru.obvonex.tabletpos.ui.widget.EnumField;

import org.apache.commons.lang3.BooleanUtils;

public class LogViewActivity extends DataManagementActivity {
	private MultiboxEditText typeEdit;
	private MultiboxEditText levelEdit;
	private EnumField<DocumentListFilter.SortMode> sortEdit;
	private Button applyButton;
	private TextView headText;
	private ListView listView;
    private DataSourceAdapter<LogEntry> logAdapter;
	private Drawer filterDrawer;
    /**
     * Set after the first refreshContent so the filter is read from settings only once; later
     * refreshes just reload data.
     */
    private boolean filterInitialized;
    private DateRangeField dateIntervalFilter;
    private MultiboxEditText userEdit;
    private Button clearButton;
    private DocumentListFilter filterState;
	private String levelFilterTitle;
	private String typeFilterTitle;
    private String levelSelectAllText;
    private String typeSelectAllText;
	private String allSelectedText;
	private String clearAllMessage;
	private String selectedCountTemplate;
	private String headTextTemplate;
	private String withoutUserText;

	/**
	 * Stays null until releaseLoadables builds it, so prepareContent must call that before
	 * attaching it to the fields, or they would get a null listener.
	 */
	private View.OnFocusChangeListener focusChangeListener = null;
	/**
	 * Last filter field that gained focus; reset to null only when that same view loses focus.
	 */
	private View focusedView = null;

	public LogViewActivity() {
		super(true);
	}

    @Override
	protected void refreshContent() {
        // First call only: read the saved filter, then fill the field texts and the date header
        // from it before the first load.
        if (!filterInitialized) {
            filterState = new DocumentListFilter();
            loadFilterState();
            showWaitDialog();
            hideWaitDialog();
            filterInitialized = true;
        }
        loadData();
	}

    @Override
	protected void prepareContent() {
		releaseLoadables();
		userEdit.setOnFocusChangeListener(focusChangeListener);
		typeEdit.setOnFocusChangeListener(focusChangeListener);
		levelEdit.setOnFocusChangeListener(focusChangeListener);
		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filterDrawer.isOpen())
					filterDrawer.setOpen(false, true);
				requestInputFocus();
				hideKeyboard();
				// Order matters: the filter is saved first because the data source builds its
				// query from filterState during loadData, and the header is redrawn from the
				// just-saved date range.
				saveFilterState();
			    hideWaitDialog();
			    loadData();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new YesNoDialog(LogViewActivity.this, clearAllMessage,
                    new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(Boolean result) {
                            // isTrue treats null as false, so a dialog closed without an answer
                            // leaves the journal untouched.
                            if (BooleanUtils.isTrue(result))
                                clearLog();
                        }
                    }
                ).show();
            }
        });
	}

	private void releaseLoadables() {
		// Each filter field opens its dialog when it gains focus, and focus then goes back to the
		// input container so the field does not stay focused.
		focusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// focusedView is cleared only when the view losing focus is the one recorded, so a
				// focus-loss event from another view leaves it as it is.
				if (!hasFocus && focusedView == v) {
					focusedView = null;
				}
				if (hasFocus) {
					focusedView = v;
					if (v == typeEdit) {
						showTypeFilterDialog();
						requestInputFocus();
					}
					if (v == levelEdit) {
						showLevelFilterDialog();
						requestInputFocus();
					}
                    if (v == userEdit) {
                        showUserFilterDialog();
						requestInputFocus();
                    }
				}
			}
		};
	}

	@Override
	protected void requestInputFocus() {
		// inputView is assigned in initContent; the check covers an inflate that returned null.
		if (inputView != null)
			inputView.requestFocus();
	}

    private void showWaitDialog() {
        // Shows the "all" text only when every offered value is selected; otherwise it shows
        // the count through selectedCountTemplate.
        levelEdit.setText(
			selectedLevels.size() == LogLevel.values().length
					? allSelectedText
					: String.format(selectedCountTemplate, selectedLevels.size()));
        // The type dialog never offers PAYBACK_BY_SUM, so it is left out of both sides: with N
        // enum values, selecting all N-1 offered types, with or without PAYBACK_BY_SUM, shows the
        // all text, while the count shown otherwise still includes it.
        typeEdit.setText(selectedTypes.size() - (selectedTypes.contains(OperationType.PAYBACK_BY_SUM) ? 1 : 0)
                == OperationType.values().length - 1
                ? allSelectedText
                : String.format(selectedCountTemplate, selectedTypes.size()));
        // allUsersSelected holds the without-user flag. The all text needs that flag plus every
        // known name selected, and a null userNames (before the first load) counts as every name.
        // Otherwise, for example with 2 names and the flag set, the text is the count for 2, then
        // " + " and the without-user text; no names and no flag leave the field empty.
        if ((userNames == null || selectedUsers.size() == userNames.size()) && allUsersSelected)
            userEdit.setText(allSelectedText);
        else {
            String text = (selectedUsers != null && !selectedUsers.isEmpty())
                    ? String.format(selectedCountTemplate, selectedUsers.size()) : "";
            if (allUsersSelected) {
                text = text + (!text.isEmpty() ? " + " + withoutUserText : withoutUserText);
            }
            userEdit.setText(text);
        }
    }

    private void hideWaitDialog() {
        // Uses the dates stored in filterState, so the header shows the saved range, not unsaved
        // edits in the date field.
        DateIntervalFilter filter = filterState.getDateFilter();
        headText.setText(String.format(headTextTemplate,
				DateUtils.formatDateDefault(filter.getDateFrom()),
			    DateUtils.formatDateDefault(filter.getDateTo())));
    }

    private void showLevelFilterDialog() {
		// Offers every LogLevel in declaration order with the current levels preselected; a null
		// result keeps the old selection.
		MultiSelectDialog<LogLevel> dialog = new MultiSelectDialog<>(this, levelFilterTitle, levelSelectAllText, Arrays.asList(LogLevel.values()));
		dialog.setSelectionListener(new MultiSelectDialog.SelectionListener<LogLevel>() {
			@Override
			public void onSelected(List<LogLevel> items) {
				if (items != null) {
					selectedLevels = items;
					showWaitDialog();
				}
			}
		});
		dialog.show(selectedLevels);
	}

	private void showTypeFilterDialog() {
		// Copied into a LinkedList because the list from Arrays.asList is fixed-size and would
		// reject remove.
		List<OperationType> allTypes = new LinkedList<>();
		allTypes.addAll(Arrays.asList(OperationType.values()));
		allTypes.remove(OperationType.PAYBACK_BY_SUM);
		// Sorted by each constant's toString text, so the dialog lists types alphabetically by
		// that text.
		Collections.sort(allTypes, new Comparator<OperationType>() {
			@Override
			public int compare(OperationType lhs, OperationType rhs) {
				return lhs.toString().compareTo(rhs.toString());
			}
		});
		MultiSelectDialog<OperationType> dialog = new MultiSelectDialog<>(this, typeFilterTitle, typeSelectAllText, allTypes);
		dialog.setSelectionListener(new MultiSelectDialog.SelectionListener<OperationType>() {
			@Override
			public void onSelected(List<OperationType> items) {
				if (items != null) {
					selectedTypes = items;
					showWaitDialog();
				}
			}
		});
		dialog.show(selectedTypes);
	}

    private void showUserFilterDialog() {
        UserSelectDialog userDialog = new UserSelectDialog(this, userNames);
        userDialog.setListener(new UserSelectDialog.OnUsersChosenListener() {
            @Override
            public void onUsersChosen(List<String> selected, boolean withoutUser) {
                // There is no null check here, unlike the other dialogs: whatever list the dialog
                // returns replaces the selection.
                selectedUsers = selected;
                allUsersSelected = withoutUser;
                showWaitDialog();
            }
        });
        userDialog.show(selectedUsers, allUsersSelected);
    }

	private void loadFilterState() {
        // Copies the persisted filter into the widgets and selection fields; saveFilterState is
        // its mirror and writes the same values back.
        filterState.load(AppSettings.getInstance());
		dateIntervalFilter.setRange(filterState.getDateFilter());
		selectedLevels = filterState.getLevels();
		selectedTypes = filterState.getTypes();
        selectedUsers = filterState.getUsers();
        allUsersSelected = filterState.isUsersWithoutUser();
		sortEdit.setValue(filterState.getSortMode());
	}

	private void saveFilterState() {
		filterState.setDateFilter(dateIntervalFilter.getRange());
		filterState.setLevels(selectedLevels);
		filterState.setTypes(selectedTypes);
        filterState.setUsers(selectedUsers);
        filterState.setUsersWithoutUser(allUsersSelected);
		filterState.setSortMode(sortEdit.getValue());
		// Persisted at once, so a later loadFilterState, for example in a new instance of this
		// screen, reads these choices back.
		filterState.save(AppSettings.getInstance());
	}

	@Override
	protected void initViews() {
        Resources r = getResources();
		levelFilterTitle = r.getString(R.string.log_view_a_filter_by_level_description);
		typeFilterTitle = r.getString(R.string.log_view_a_filter_by_type_description);
		levelSelectAllText = r.getString(R.string.log_view_a_filter_by_level_select_all_text);
		typeSelectAllText = r.getString(R.string.log_view_a_filter_by_type_select_all_text);
		allSelectedText = r.getString(R.string.log_view_a_selected_all_text);
		clearAllMessage = r.getString(R.string.log_view_a_clear_all_message);
		selectedCountTemplate = r.getString(R.string.log_view_a_selected_count_template);
		headTextTemplate = r.getString(R.string.log_view_a_head_text_template);
		cleaningText = r.getString(R.string.log_view_a_cleaning);
        withoutUserText = r.getString(R.string.dlg_select_user_without_user);
	}

	@Override
	protected void initContent() {
		// The layout is inflated into arenaLayout, and the field lookups below run only when the
		// inflate returned a view.
		inputView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.activity_log_view, arenaLayout);
		if (inputView != null) {
			filterDrawer = (Drawer)inputView.findViewById(R.id.filter_drawer);
			headerLayout.setBackgroundResource(R.color.header_background);
            dateIntervalFilter = new DateRangeField((MultiboxEditText)inputView.findViewById(R.id.edit_date_interval));
            userEdit = (MultiboxEditText)inputView.findViewById(R.id.edit_user);
			typeEdit = (MultiboxEditText)inputView.findViewById(R.id.edit_type);
			levelEdit = (MultiboxEditText)inputView.findViewById(R.id.edit_level);
			sortEdit = new EnumField<DocumentListFilter.SortMode>(
                    (MultiboxEditText)inputView.findViewById(R.id.edit_sort),
                    R.string.log_view_a_sort_mode_description);
            applyButton = (Button) inputView.findViewById(R.id.button_apply);
			headText = (TextView) inputView.findViewById(R.id.head_text);
            listView = (ListView) inputView.findViewById(R.id.list);
            // Starts with no source; notifyLoaded supplies the cursor once the data has loaded.
            logAdapter = new LogAdapter(null);
            listView.setAdapter(logAdapter);
            clearButton = (Button) inputView.findViewById(R.id.button_clear);
		}
	}

    /**
     * Journal user names fetched on first load; null until then, which showWaitDialog treats as
     * all names selected.
     */
    private List<String> userNames;

    private Dialog cleaningDialog;
    private String cleaningText;

    /**
     * Shows a wait dialog, clears the journal on a background thread, then on the UI thread
     * dismisses the dialog and reloads the list.
     */
    private void clearLog() {
        cleaningDialog = new WaitDialog(this, cleaningText).show();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                EventJournal.clear();
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // Checked and nulled so the dialog is dismissed at most once.
                if (cleaningDialog != null) {
                    cleaningDialog.dismiss();
                    cleaningDialog = null;
                }
                loadData();
            }
        }.execute();
    }

    private List<String> selectedUsers;
    private List<OperationType> selectedTypes;
    private List<LogLevel> selectedLevels;
    /**
     * Stores the without-user flag, not a select-all state; starting true means entries without a
     * user are included by default.
     */
    private boolean allUsersSelected = true;

    @Override
    protected boolean checkPrerequisites() {
        // Only users with the OPERATIONS_JOURNAL right may open this screen.
        return hasPermission(UserRight.OPERATIONS_JOURNAL);
    }

	@Override
	protected Integer getCaptionResId() {
		return R.string.log_view_a_caption;
	}

    @Override
    public DataSource createDataSource() {
        // Each call makes a fresh source whose loaded flag starts false, so the first-load user
        // reset in prepareFilter runs again for every new source.
        return new DataSource() {
            private Cursor2<LogEntry> cursor;
            private boolean loaded = false;

            @Override
            public Set<Cursor2<?>> getLoadables() {
                // prepareFilter must run before buildQuery so the first query already carries the
                // full user list.
                prepareFilter();
                Set<Cursor2<?>> loadables = new HashSet<Cursor2<?>>();
                cursor = EventJournal.queryEvents(filterState.buildQuery(), filterState.getSortMode());
                loadables.add(cursor);
                return loadables;
            }

            @Override
            public void notifyLoaded() {
                logAdapter.setSource(cursor);
                // The field texts are redrawn because prepareFilter may have replaced the user
                // selection.
                showWaitDialog();
            }

            // On first load all users and entries without a user are selected
            private void prepareFilter() {
                if (!loaded) {
                    userNames = EventJournal.listNames();
                    filterState.setUsers(userNames);
                    selectedUsers = userNames;
                    filterState.setUsersWithoutUser(true);
                    allUsersSelected = true;
                    loaded = true;
                }
            }
        };
    }
}
