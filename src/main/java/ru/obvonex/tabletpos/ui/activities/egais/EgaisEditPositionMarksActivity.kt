/*
 * Lets the user collect a list of scanned mark barcodes for one position, starting from marks
 * passed in the launching intent and returning the edited list as the activity result. Each
 * scanned barcode arrives through the controller's setText and goes to addMark, which runs
 * checkMark. On OK it appends to the shared marks list that the RecyclerView adapter draws; on any
 * other outcome it shows a snackbar or a dialog. Deleting a row stores the value in undoMark so
 * the snackbar action can re-add it through addMark. After every change to marks,
 * updateListVisibility and updateQuantity must run to keep the hint, the counter and the accept
 * buttons in step.
 */
package ru.obvonex.tabletpos.ui.activities.egais

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.ui.ViewUtils
import ru.obvonex.tabletpos.ui.activities.AbstractActivity
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment
import ru.obvonex.tabletpos.ui.format.MoneyFormatter
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase

open class EgaisEditPositionMarksActivity : AbstractActivity() {

    /**
     * Intent extra keys: the IN marks seed the list, the OUT marks carry the result back, and the
     * identity value is echoed unchanged so the caller can match the result to its request.
     */
    companion object {
        const val EXTRA_IDENTITY = "EXTRA_IDENTITY"
        const val EXTRA_IN_ACCEPTED_MARKS = "EXTRA_IN_ACCEPTED_MARKS"
        const val EXTRA_ALCO_CODE = "EXTRA_ALCO_CODE"
        const val EXTRA_CAPTION = "EXTRA_CAPTION"
        const val EXTRA_NAME = "EXTRA_NAME"
        const val EXTRA_EMPTY_LIST_TITLE = "EXTRA_EMPTY_LIST_TITLE"
        const val EXTRA_BUTTON_ACCEPT_TEXT = "EXTRA_BUTTON_ACCEPT_TEXT"
        const val EXTRA_ENABLE_ACCEPT_EMPTY_MARKS = "EXTRA_ENABLE_ACCEPT_EMPTY_MARKS"
        const val EXTRA_OUT_ACCEPTED_MARKS = "EXTRA_OUT_ACCEPTED_MARKS"
    }

   protected fun updateQuantity() {
        val viewQuantity = findViewById<TextView>(R.id.viewQuantity)

        viewQuantity.text = getString(R.string.edit_egais_marks_a_quantity, marks.size.toString())

        val layout = findViewById<LinearLayout>(R.id.buttonsLayout)
        // Buttons are enabled when there is at least one mark or the caller allowed an empty
        // result, so with 0 marks and no such extra the whole button layout is disabled.
        val enabled = marks.size > 0 || intent.extras.getBoolean(EXTRA_ENABLE_ACCEPT_EMPTY_MARKS, false)
        ViewUtils.setEnabledRecursive(layout, enabled)
    }

    // The scan hint is shown only while the list is empty, the list only while it has marks
    protected fun updateListVisibility() {

        val scanLayout = findViewById<RelativeLayout>(R.id.scanLayout)
        scanLayout.visibility = if (marks.isEmpty()) View.VISIBLE else View.GONE

        val recyclerViewLayout = findViewById<ScrollView>(R.id.recyclerViewScrollView)
        recyclerViewLayout.visibility = if (marks.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The base checkMark produces every value except NOT_IN_TTN, which only an override can
     * report; addMark still handles all five.
     */
    enum class ScanResult {
        OK,
        DUPLICATE,
        NOT_MARK,
        NOT_THIS_PRODUCT,
        NOT_IN_TTN
    }

    /**
     * Without an alco code extra every barcode passes; otherwise the short code extracted from the
     * barcode must equal it exactly.
     */
    private fun matchesAlcoCode(barcode: String): Boolean {
        val alcoCode = intent.getStringExtra(EXTRA_ALCO_CODE)

        if (alcoCode != null)
            return MoneyFormatter.extractShortCode(barcode) == alcoCode

        return true
    }

    class BarcodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val deleteButton: Button = itemView.findViewById<View>(R.id.button_delete_barcode) as Button
        val barcodeField: TextView = itemView.findViewById<View>(R.id.edit_barcode) as EditText
    }

    /**
     * Single backing list for the adapter, kept in insertion order; indexes here are adapter
     * positions.
     */
    protected val marks = ArrayList<String>()

    private val adapter = object : RecyclerView.Adapter<BarcodeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EgaisEditPositionMarksActivity.BarcodeViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_edit_barcode, parent, false)
            return BarcodeViewHolder(view)
        }


        override fun onBindViewHolder(holder: BarcodeViewHolder, position: Int) {
            // The delete listener captures this bind-time position, so rows after a removal must
            // be rebound to get their new indexes.
            holder.barcodeField.text = marks[position]
            holder.deleteButton.setOnClickListener {
                undoMark = marks[position]
                marks.removeAt(position)
                notifyItemRemoved(position)
                // Rebinding the rows from the removed index onward refreshes their captured
                // positions, e.g. deleting row 1 of 4 shifts the old rows 2 and 3 to 1 and 2.
                notifyItemRangeChanged(position, marks.size)

                updateListVisibility()
                updateQuantity()
                Snackbar
                    .make(findViewById<View>(android.R.id.content), R.string.edit_egais_marks_a_mark_removed, 0)
                    .setAction(R.string.edit_egais_marks_a_undo,
                        {
                            // Undo goes through addMark, so the mark is checked again and appended
                            // at the end, not restored to its old row; a second delete before undo
                            // overwrites undoMark.
                            if (!TextUtils.isEmpty(undoMark))
                                addMark(undoMark!!)
                            undoMark = null
                        }).show()
            }
        }

        override fun getItemCount(): Int {
            return marks.size
        }
    }
    protected var undoMark : String? = null

    /**
     * Called both for new scans and for undo, so every path into marks from scanning applies the
     * same checks.
     */
    open fun addMark(mark: String) {
        val result = checkMark(mark)

        when (result) {
            ScanResult.OK -> {
                marks.add(mark)
                adapter.notifyItemInserted(marks.size - 1)
                updateListVisibility()
                updateQuantity()

            }
            ScanResult.DUPLICATE -> {
                Snackbar.make(findViewById<View>(android.R.id.content), R.string.edit_egais_marks_a_mark_duplcated,
                    Snackbar.LENGTH_SHORT).show()
            }
            ScanResult.NOT_MARK -> {
                Snackbar.make(findViewById<View>(android.R.id.content), R.string.scan_mark_a_invalid_barcode,
                    Snackbar.LENGTH_SHORT).show()
            }
            ScanResult.NOT_THIS_PRODUCT -> {
                AlertDialogFragment.newInstance()
                    .setMessage(getString(R.string.edit_egais_marks_a_mark_not_this_product,
                        intent.extras.getString(EXTRA_NAME)))
                    .showIn(supportFragmentManager)
            }
            ScanResult.NOT_IN_TTN -> {
                AlertDialogFragment.newInstance()
                    .setMessage(getString(R.string.edit_egais_marks_a_mark_not_in_ttn))
                    .showIn(supportFragmentManager)
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins, e.g. a barcode already in the list
     * reports DUPLICATE even if its format is invalid.
     */
    open fun checkMark(mark: String): ScanResult {

        if (marks.contains(mark))
            return ScanResult.DUPLICATE

        if (!MoneyFormatter.isValidCode(mark))
            return ScanResult.NOT_MARK

        if (!matchesAlcoCode(mark))
            return ScanResult.NOT_THIS_PRODUCT

        return ScanResult.OK
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_edit_position_marks)

        val emptyListTextView = findViewById<TextView>(R.id.emptyListTextView)
        emptyListTextView.text = intent.getStringExtra(EXTRA_EMPTY_LIST_TITLE)
            ?: getString(R.string.edit_egais_marks_a_caption_default)

        // The same button id gets its text here and its click handler below; it finishes with the
        // current list.
        val acceptButton = findViewById<Button>(R.id.button) as Button

        acceptButton.text = intent.getStringExtra(EXTRA_BUTTON_ACCEPT_TEXT)
            ?: getString(R.string.edit_egais_marks_a_ok)

        // Clearing first means the list holds only what the intent supplies each time content is
        // created; the incoming marks are added without running checkMark.
        marks.clear()

        val inMarks = intent.extras.getStringArrayList(EXTRA_IN_ACCEPTED_MARKS)
        if (inMarks != null) {
            marks.addAll(inMarks)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(DividerItemDecoration(this, (recyclerView.layoutManager as LinearLayoutManager).orientation))
        recyclerView.adapter = adapter

        findViewById<Button>(R.id.button).setOnClickListener {
            finishWithResult()
        }
    }

    /**
     * Runs after content creation, so the views exist when loadFromIntent sets the title,
     * visibility and counter and refreshes the adapter.
     */
    override fun onPostInit() {
        super.onPostInit()

        loadFromIntent()
    }

    protected fun finishWithResult() {
        val result = Intent()
        result.putExtra(EXTRA_IDENTITY, intent.extras.getString(EXTRA_IDENTITY))
        // The live marks list is put into the result, so the caller receives exactly the marks
        // shown at that moment, possibly none.
        result.putStringArrayListExtra(EXTRA_OUT_ACCEPTED_MARKS, marks)
        setResult(RESULT_OK, result)
        finish()
    }

    protected fun loadFromIntent() {
        title = intent.extras.getString(EXTRA_CAPTION)
        updateListVisibility()
        updateQuantity()

        adapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.egais_edit_position_marks_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The scan menu item restarts the barcode controller and the event is reported as
            // handled.
            R.id.action_scan -> {
                refreshController()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun createController(): BarcodeInputBase {
        // Every barcode the input delivers is handled by the base class first and then offered to
        // addMark.
        return object : BarcodeInputBase(engineState, this) {


            override fun setText(barcode: String) {
                super.setText(barcode)
                addMark(barcode)
            }
        }
    }

    override fun isEditMode(): Boolean {
        return true
    }
}
