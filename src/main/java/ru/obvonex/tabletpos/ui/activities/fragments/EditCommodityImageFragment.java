/*
 * Lets the user give a catalog item or group a tile picture, a tile color from a fixed palette and
 * an abbreviation, and hands those values to its host through the public getters. Arguments set by
 * newInstance carry the item code and the group flag, and loadData fills the picker from the
 * stored commodity. Each later action goes through the picker and then updateControls, which keeps
 * the action button and the palette visibility in step with whether an image path is set. Edits
 * are tracked in imageChanged and in the abbreviation comparison done by isModified. onViewReady
 * must run before any listener or public getter, because it creates the picker and the palette
 * adapter.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.github.clans.fab.FloatingActionButton;

import java.io.File;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.widget.CommodityImageField;
import ru.obvonex.tabletpos.ui.widget.ExpandableHeightGridView;

public class EditCommodityImageFragment extends BaseFragment {

    /**
     * Color resource ids in swatch order. onViewReady resolves them into paletteColorValues, whose
     * first entry is the default tile color for a new or reset item.
     */
    private static final Integer[] paletteColors = {
            R.color.pallet_color_1,
            R.color.pallet_color_2,
            R.color.pallet_color_3,
            R.color.pallet_color_4,
            R.color.pallet_color_5,
            R.color.pallet_color_6,
            R.color.pallet_color_7,
            R.color.pallet_color_8,
            R.color.pallet_color_9
    };
    private Integer[] paletteColorValues;
    private ArrayAdapter<Integer> paletteAdapter;
    private CommodityImageField imagePicker;
    private Commodity commodityImage;
    /**
     * Set by palette, action-button and image clicks. No method here sets it back to false, so
     * once it is set isModified stays true.
     */
    private boolean imageChanged;
    private String fileNotExistMessage;
    private String deleteQuestion;
    @Bind(R.id.floating_button)
    FloatingActionButton floatingActionButton;
    @Bind(R.id.pallete)
    GridView pallete;
    @Bind(R.id.pallete_text)
    TextView palleteHeader;

    /**
     * The code and the group flag travel in the arguments bundle, so they survive the system
     * recreating the fragment.
     */
    public static EditCommodityImageFragment newInstance(String commodityCode, boolean asGroup) {
        EditCommodityImageFragment result = new EditCommodityImageFragment();
        Bundle args = new Bundle();
        args.putString("ARGUMENT_NAME_COMMODITY_CODE", commodityCode);
        args.putBoolean("ARGUMENT_NAME_GROUP", asGroup);
        result.setArguments(args);
        return result;
    }

    private String getCommodityCode() {
        return getArguments().getString("ARGUMENT_NAME_COMMODITY_CODE");
    }

    /**
     * Keeps the key but stores null under it, so later getCommodityCode calls return null.
     */
    private void clearCommodityCode() {
        getArguments().putString("ARGUMENT_NAME_COMMODITY_CODE", null);
    }

    private boolean isGroup() {
        return getArguments().getBoolean("ARGUMENT_NAME_GROUP");
    }

    private void setupListeners() {
        pallete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imageChanged = true;
                Integer newColor = paletteAdapter.getItem(position);
                imagePicker.setBackgroundColor(newColor);
                // Redraws the grid so that the check mark moves to the swatch matching the new
                // color.
                paletteAdapter.notifyDataSetChanged();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the dialog opens, so it stays set even if the user
                // declines or cancels.
                imageChanged = true;
                if (imagePicker.getImagePath() != null) {
                    new YesNoDialog(getActivity(), deleteQuestion, new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(Boolean result) {
                            // The callback result may be null, so only an explicit true clears the
                            // image.
                            if (result != null && result) {
                                imagePicker.clearImage();
                                updateControls();
                            }
                        }
                    }).show();
                } else {
                    showLoadImageDialog();
                }
            }
        });

        imagePicker.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picker replaces an existing image. With no image the tap does
                // nothing, and adding goes through the action button instead.
                if (imagePicker.getImagePath() != null) {
                    imageChanged = true;
                    showLoadImageDialog();
                }
            }
        });
    }

    private void showLoadImageDialog() {
        new FileChooserDialog(getActivity(), R.string.dlg_fm_load_caption, new FileChooserDialog.FileChooserListener() {
            @Override
            public void onResult(String initDirectory, String filePath, ExportFormat format, Boolean encrypt) {
                // format and encrypt are ignored. The full path is the directory and the file name
                // joined with the platform separator, e.g. "pics" and "tile.png" give
                // "pics/tile.png".
                if (initDirectory != null && filePath != null) {
                    String path = initDirectory + File.separator + filePath;
                    File file = new File(path);
                    if (!file.exists()) {
                        new InfoMessageDialog(getActivity(), fileNotExistMessage, null).show();
                    } else {
                        // If the picker reports that the file can't be shown, the image is cleared
                        // and the controls are refreshed again.
                        imagePicker.loadImage(path, new CommodityImageField.ImageErrorListener() {
                            @Override
                            public void onImageError() {
                                imagePicker.clearImage();
                                updateControls();
                            }
                        });
                        // Refreshes the controls at once for the newly set path; the error
                        // listener refreshes them again if loading fails.
                        updateControls();
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        }, FileChooserDialog.FileChooserMode.OPEN).show();
    }

    private void loadCommodityImage() {
        // With no stored commodity the picker starts empty: no image, the first palette color and
        // an empty abbreviation.
        commodityImage = CommodityManager.findByCode(getCommodityCode(), true);
        if (commodityImage == null) {
            imagePicker.setDataWithBackground(null, paletteColorValues[0], "", isGroup());
        } else {
            imagePicker.setDataWithBackground(commodityImage.getImagePath(),
                    commodityImage.getTileColor(), commodityImage.getAbbreviation(), isGroup());
        }
        updateControls();
    }

    @Override
    protected void loadData() {
        // Loads only while wasResumed is false, so later calls keep whatever the picker already
        // holds.
        if (!wasResumed) {
            loadCommodityImage();
        }
    }

    private void updateControls() {
        boolean hasImage = imagePicker.getImagePath() != null;
        if (hasImage) {
            floatingActionButton.setImageResource(R.drawable.ico_delete);
            floatingActionButton.setColorNormalResId(R.color.floating_button_red_normal);
            floatingActionButton.setColorPressedResId(R.color.floating_button_red_normal);
            floatingActionButton.setColorRippleResId(R.color.floating_button_red_normal);
        } else {
            floatingActionButton.setImageResource(R.drawable.fab_add);
            floatingActionButton.setColorNormalResId(R.color.floating_button_normal);
            floatingActionButton.setColorPressedResId(R.color.floating_button_pressed);
            floatingActionButton.setColorRippleResId(R.color.floating_button_pressed);
        }
        // The palette is hidden only for a single item that has an image. For example, a group
        // with an image shows it, an item with an image hides it, and an item without an image
        // shows it.
        if (!isGroup() && hasImage) {
            palleteHeader.setVisibility(View.GONE);
            pallete.setVisibility(View.GONE);
        } else {
            palleteHeader.setVisibility(View.VISIBLE);
            pallete.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_commodity_image;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View convertView, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Resolves each color id to its color value once, in palette order, so the adapter and the
        // defaults in loadCommodityImage and resetImage work with real colors.
        paletteColorValues = new Integer[paletteColors.length];
        for (int i = 0; i < paletteColors.length; i++) {
            paletteColorValues[i] = getResources().getColor(paletteColors[i]);
        }
        paletteAdapter = new PalleteAdapter(getActivity(), paletteColorValues);
        imagePicker = new CommodityImageField(getActivity(), convertView, true);
        ((ExpandableHeightGridView) pallete).setExpanded(true);
        pallete.setAdapter(paletteAdapter);
        // Must come after the picker and the adapter are created, because it calls imagePicker
        // directly.
        setupListeners();
        // Outside landscape the whole fragment view is hidden, though it is still fully set up.
        if (getEngine2() != ScreenOrientation.LANDSCAPE) {
            convertView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void prepareView() {
        // Cached here because the file-chooser and delete dialogs read these fields.
        fileNotExistMessage = getString(R.string.dlg_fm_msg_file_not_exist);
        deleteQuestion = getString(R.string.edit_commodity_image_f_a_msg_ask_delete);
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    /**
     * Returns the picker's isTextChanged result, not whether an image path is set; getImagePath
     * gives the path.
     */
    public boolean hasImage() {
        return imagePicker.isTextChanged();
    }

    public void setAbbreviation(String abbreviation) {
        imagePicker.setText(abbreviation);
    }

    public String getAbbreviation() {
        return imagePicker.getText();
    }

    public int getImageColor() {
        return imagePicker.getBackgroundColor();
    }

    /**
     * Returns the picker's image path. getAbbreviation above returns the picker's text.
     */
    public String getImagePath() {
        return imagePicker.getImagePath();
    }

    /**
     * True once any edit flag is set, or when the text differs from the stored abbreviation (""
     * when there is no stored commodity). getText must not return null here.
     */
    public boolean isModified() {
        // Example: stored abbreviation "AB" with text "AB" gives false unless imageChanged is set,
        // while text "ABC" gives true.
        String abbreviation = imagePicker.getText();
        return imageChanged || ((commodityImage == null) ? !abbreviation.equals("") : !abbreviation.equals(commodityImage.getAbbreviation()));
    }

    /**
     * Detaches the fragment from its stored commodity. The code argument is cleared, isModified
     * then compares against "", and the picker returns to the defaults. imageChanged keeps its
     * value.
     */
    public void resetImage() {
        clearCommodityCode();
        commodityImage = null;
        imagePicker.setDataWithBackground(null, paletteColorValues[0], "", isGroup());
        updateControls();
    }

    /**
     * Shows each palette color as a swatch, reusing row views through a ViewHolder kept in each
     * view's tag.
     */
    private class PalleteAdapter extends ArrayAdapter<Integer> {

        public PalleteAdapter(Context context, Integer[] paletteColors) {
            super(context, R.layout.item_pallete, paletteColors);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Integer color = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_pallete, null, true);
                holder = new ViewHolder();
                holder.swatch = (ImageView) convertView.findViewById(R.id.pallet_color);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.swatch.setBackgroundColor(color);
            // Only the swatch equal to the picker's current background gets the check mark. The
            // others have their image removed, so a reused view doesn't keep an old mark.
            if (color == imagePicker.getBackgroundColor()) {
                holder.swatch.setImageResource(R.drawable.ic_done_white);
            } else {
                holder.swatch.setImageDrawable(null);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView swatch;
        }
    }
}
