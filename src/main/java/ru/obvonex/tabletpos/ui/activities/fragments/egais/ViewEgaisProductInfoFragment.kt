/*
 * Shows the details of one EGAIS product whose id comes from the fragment arguments. loadData
 * first fetches the ProductInfo and finishes the activity if there is none. It then runs
 * showProductInfo, which looks up the producer and importer organizations, the first matching act
 * and the product's records. That method sums the record quantities into one total and shows the
 * act's quantity in the other. It fills the info text from a string template and hands the records
 * to FormBAdapter for the list. newInstance stores the id under the same key that productId reads
 * back, so fragments should be built through it.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.egais

import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotterknife.bindView
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.data.filter.ValuePairFilter
import ru.obvonex.tabletpos.engine.data.filter.ValuePairArgs
import ru.obvonex.tabletpos.engine.data.query.ValueFactory
import ru.obvonex.tabletpos.engine.egais2.Client
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.engine.egais2.ProductItem
import ru.obvonex.tabletpos.engine.egais2.ProductRecord
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment
import ru.obvonex.tabletpos.ui.format.MoneyFormatter
import ru.evotor.utils.AbbreviationUtils
import java.math.BigDecimal

class ViewEgaisProductInfoFragment : BaseFragment() {
    val totalWareView: TextView by bindView(R.id.total_ware)
    val totalShopView: TextView by bindView(R.id.total_shop)
    val infoView: TextView by bindView(R.id.info)
    private val adapter: FormBAdapter = FormBAdapter()
    private var document: ProductInfo? = null
    /**
     * arguments!! throws if the fragment was created without newInstance; a missing key reads as
     * the Bundle default of 0.
     */
    private val productId: Long
        private get() = arguments!!.getLong(readArgumentKey())

    override fun requiresHostListener(): Boolean {
        return false
    }

    override fun loadData() {
        loadDocument()
        showProductInfo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)!!
        val recycler = view.findViewById<android.view.View>(R.id.form_b_list) as RecyclerView
        recycler.setAdapter(adapter)
        recycler.setLayoutManager(LinearLayoutManager(activity))
        return view
    }

    private fun loadDocument() {
        // -1 means "no product" and skips the lookup, so document stays null and the activity is
        // closed below.
        if (productId != -1L) {
            document = egaisService.findProductInfo(productId)
        }
        if (document == null) {
            // After finish, showProductInfo still runs but does nothing, because it checks
            // document for null first.
            activity!!.finish()
        }
    }

    fun showProductInfo() {
        // Copies the mutable property into a local so the null check smart-casts for the rest of
        // the block.
        val document = this.document
        if (document != null) {
            val pack: Client? = egaisService.findOrgInfoById(document.producerId)
            val unit: Client? = egaisService.findOrgInfoById(document.importerId)
            val actionBar: ActionBar = abstractActivity.supportActionBar!!
            actionBar.setTitle(ProductInfo.formatDisplayName(document))
            // Only the first act found for this product counts; with none, originalAmount falls
            // back to zero.
            val marker: ProductItem? = egaisService.findActsByFilter(ValuePairFilter(ValueFactory.wrapValue(productId), null)).firstOrNull()
            val data: List<ProductRecord> = egaisService.findProductRecords(ValuePairArgs(ValueFactory.wrapValue(productId), null))
            val originalAmount: BigDecimal = marker?.quantity ?: BigDecimal.ZERO
            var remainder: BigDecimal = BigDecimal.ZERO
            // The remainder is the plain sum of all record quantities, for example records of 3
            // and 5 give 8; an empty list gives 0.
            for (record in data) {
                remainder = remainder.add(record.quantity)
            }
            // Replaces the empty list the adapter starts with.
            adapter.dataset = data
            adapter.notifyDataSetChanged()
            // The summed records go to the total_ware view and the act's quantity to total_shop.
            totalWareView.setText(MoneyFormatter.formatAmount(remainder))
            totalShopView.setText(MoneyFormatter.formatAmount(originalAmount))
            // The six arguments must follow the template's placeholder order. A missing
            // organization puts a literal dash in both of its slots, while present fields go
            // through AbbreviationUtils.orDash.
            infoView.setText(getString(R.string.view_egais_product_info_f_position_info_template,
                    AbbreviationUtils.orDash(document.fullName),
                    AbbreviationUtils.orDash(document.alcCode),
                    if (pack != null) AbbreviationUtils.orDash(pack.regId) else "-",
                    if (pack != null) AbbreviationUtils.orDash(pack.fullName) else "-",
                    if (unit != null) AbbreviationUtils.orDash(unit.regId) else "-",
                    if (unit != null) AbbreviationUtils.orDash(unit.fullName) else "-"))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_view_product_info
    }

    /**
     * Lists one row per ProductRecord, showing its informBId and its quantity as an integer
     * string.
     */
    class FormBAdapter : RecyclerView.Adapter<FormBAdapter.FormBViewHolder>() {
        /**
         * Empty until showProductInfo sets it, so a recycler laid out before that shows no rows.
         */
        var dataset: List<ProductRecord> = emptyList()

        /**
         * The count follows whatever list is currently assigned, so the refresh after a new
         * assignment picks up the new size.
         */
        override fun getItemCount(): Int {
            return dataset.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormBViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_egais_form_b_with_quantity, parent, false)
            return FormBViewHolder(view)
        }

        override fun onBindViewHolder(holder: FormBViewHolder, position: Int) {
            val item: ProductRecord = dataset[position]
            holder.formBView.text = item.informBId
            holder.quantityView.text = MoneyFormatter.toIntegerString(item.quantity)
        }

        class FormBViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val formBView: TextView
            val quantityView: TextView

            init {
                formBView = view.findViewById<android.view.View>(R.id.form_b) as TextView
                quantityView = view.findViewById<android.view.View>(R.id.quantity) as TextView
            }
        }
    }

    companion object {
        private val argumentKey = "ARGUMENT_NAME_INTERNAL_ID"
        private fun readArgumentKey(): String {
            return argumentKey
        }

        /**
         * Only the internal id travels in the arguments; the product and its records are fetched
         * again in loadData.
         */
        fun newInstance(internalId: Long): ViewEgaisProductInfoFragment {
            val fragment = ViewEgaisProductInfoFragment()
            val arguments = Bundle()
            arguments.putLong(readArgumentKey(), internalId)
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
