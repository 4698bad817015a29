/*
 * Lets a caller pick commodities and returns the choice through setResult(RESULT_OK) and finish.
 * It hosts a CommodityListFragment built for the operation type passed in the intent. The static
 * helpers fix the extra keys on both sides: callers write the operation type and search text, then
 * read codes, barcode and barcode data from the result intent. A result takes one of three shapes:
 * a single selection wrapped in a one-item list, a multi-selection list, or a newly added
 * commodity with its barcode data. The fragment field serves as the data source and drives back
 * handling, so after recreation it is looked up again by tag.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractCommodityInfoListFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.CommodityListFragment;

public class CommodityListActivity extends AbstractDataManagementActivity implements AbstractCommodityInfoListFragment.ListCallback, CommodityListFragment.CommodityListCallbacks {

   /**
    * Tag used to find the list fragment again after the activity is recreated.
    */
   private final String listFragmentTag = "listFragmentTag";

   private CommodityListFragment commodityListFragment;
   private OperationType operationType;

   public CommodityListActivity() {
      super(false);
   }

   public static void putOperationType(Intent i, OperationType opt) {
     // Only the ordinal is stored; onCreateContent indexes OperationType.values() with it, so both
     // sides rely on the same enum order.
     i.putExtra("inOperationType", opt.ordinal());
   }

   public static void putSearchText(Intent i, String searchText) {
      i.putExtra("inSearchText", searchText);
   }

   public static String getSearchText(Intent i) {
      return i.getStringExtra("inSearchText");
   }

   /**
    * Filled by returnCodes for both single and multiple selection, so a caller can always read
    * this one extra.
    */
   public static List<String> getCommodityCodes(Intent i) {
      return i.getStringArrayListExtra("outCommodityCodesList");
   }

   /**
    * Set only by returnCommodity, together with the barcode and barcodeData extras.
    */
   public static String getCommodityCode(Intent i) {
      return i.getStringExtra("commodityCode");
   }

   public static String getBarcode(Intent i) {
      return i.getStringExtra("barcode");
   }

   public static ProductInfo getBarcodeData(Intent i) {
      return i.getParcelableExtra("barcodeData");
   }

   @Override
   public ActivityCallbacks createDataSource() {
      // Null until the fragment field is set, for example after recreation before the tag lookup.
      if (commodityListFragment != null)
         return commodityListFragment.getContent();
      return null;
   }

   @Override
   protected void onBindControls() {

   }

   @Override
   protected void onPostInit() {
   }

   @Override
   public void onBackPressed() {
      // The activity closes when there is no fragment or canExit() returns false; when canExit()
      // returns true the press is consumed and the screen stays.
      if (commodityListFragment == null) {
         super.onBackPressed();
      }
      else {
         if (!commodityListFragment.canExit()) {
            super.onBackPressed();
         }
      }
   }

   private void returnCommodityCode(String commodityCode) {
      // A single code is wrapped in a list so the caller gets the same extra shape as a
      // multi-selection.
      ArrayList<String> result = new ArrayList<>();
      result.add(commodityCode);
      returnCodes(result);
   }

   private void returnCodes(ArrayList<String> commodityCodes) {
      Intent intent = new Intent();
      intent.putStringArrayListExtra("outCommodityCodesList", commodityCodes);
     setResult(RESULT_OK, intent);
      finish();
   }

   private void returnCommodity(Commodity commodity, String barcode, ProductInfo barcodeData) {
         Intent intent = new Intent();
         // The "commodityCode" extra holds commodity.getCode().
         intent.putExtra("commodityCode", commodity.getCode());
         intent.putExtra("barcodeData", barcodeData);
         intent.putExtra("barcode", barcode);
         setResult(RESULT_OK, intent);
         finish();
   }

   @Override
   protected boolean isEditMode() {
      return true;
   }

   @Override
   protected void onCreateContent(Bundle savedInstanceState) {
      // A missing extra gives 0, so the first OperationType constant is used; a value outside the
      // enum range throws ArrayIndexOutOfBoundsException.
      operationType = OperationType.values()[getIntent().getIntExtra("inOperationType", 0)];
      setContentView(R.layout.activity_commodity_list);
      if (savedInstanceState == null) {
         // operationType is the value read from the intent above.
         commodityListFragment = CommodityListFragment.newInstance(true, false, operationType);
         getSupportFragmentManager().beginTransaction().replace(R.id.container, commodityListFragment, listFragmentTag).commit();
      } else {
         // Without this lookup the field would stay null after recreation, and back handling and
         // the data source would behave as if there were no fragment.
         commodityListFragment = (CommodityListFragment) getSupportFragmentManager().findFragmentByTag(listFragmentTag);
      }
   }

   @Override
   public void refreshList() {
      reloadData();
   }

   @Override
   public void onSelectionChanged() {
      // Guard for the case where the fragment field is not set; nothing is returned then.
      if (commodityListFragment != null) {
         returnCommodityCode(commodityListFragment.getCommodityCode());
      }
   }

   @Override
   public void onItemsSelected(ArrayList<String> selectedItems) {
      returnCodes(selectedItems);
   }

   @Override
   public void onCommodityAdded(Commodity commodity, String barcode, ProductInfo barcodeData) {
      returnCommodity(commodity, barcode, barcodeData);
   }


}
