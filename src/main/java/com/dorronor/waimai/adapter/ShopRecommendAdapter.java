/*
 * Binds goods to list items in one of two layouts, chosen per item by whether the goods carry
 * specifications. Normal goods get add and minus controls whose counts are read from and written
 * to SaveCommodityUtils, scoped by shop, product and the ordering person held by the adapter.
 * Goods with specifications get one button that passes the item to the event listener with its
 * position. Each successful add or minus fires EVENT_COUNT_MODIFY with NO_POSITION. Rebinding
 * reads the cart counts again, and each item gets wider outer margins at the two ends of the list.
 */
package com.dorronor.waimai.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorronor.common.adapter.BaseRvAdapter;
import com.dorronor.common.adapter.BaseViewHolder;
import com.dorronor.common.listener.ItemEvent;
import com.dorronor.common.model.Data_WaiMai_ShopDetail;
import com.dorronor.common.utils.LogUtil;
import com.dorronor.common.utils.NumberFormatUtils;
import com.dorronor.common.utils.SaveCommodityUtils;
import com.dorronor.common.utils.ToastUtil;
import com.dorronor.common.utils.Utils;
import com.dorronor.waimai.R;
import com.dorronor.waimai.model.Goods;
import com.dorronor.waimai.model.OrderingPersonBean;

public class ShopRecommendAdapter extends BaseRvAdapter<Goods> {

    /**
     * View type codes returned by getItemViewType and mapped back to layouts in
     * getLayoutResourceId; the two only need to differ from each other.
     */
    private static final int VIEW_TYPE_SPECIFICATION = 19;
    private static final int VIEW_TYPE_NORMAL = 18;

    /**
     * Supplies the ordering person id that scopes every person-level cart count read or written
     * here.
     */
    private final OrderingPersonBean orderingPersonBean;

    /**
     * Codes passed to eventListener: EVENT_COUNT_MODIFY after a cart add or minus succeeds,
     * EVENT_SPECIFICATION when the specification button is tapped.
     */
    public static class RecommendEvent extends ItemEvent {
        public final static int EVENT_COUNT_MODIFY = 19;
        public final static int EVENT_SPECIFICATION = 18;

        public RecommendEvent(int type) {
            super(type);
        }
    }


    public ShopRecommendAdapter(Context context, OrderingPersonBean orderingPersonBean) {
        super(context);
        this.orderingPersonBean = orderingPersonBean;
    }

    @Override
    public int getItemViewType(int position) {
        Goods goods = data.get(position);
        if (isSpecification(goods)) {
            return VIEW_TYPE_SPECIFICATION;
        }
        return VIEW_TYPE_NORMAL;
    }

    private boolean isSpecification(Goods goods) {
        Data_WaiMai_ShopDetail.DetailEntity productsEntity = goods.productsEntity;
        // Either flag is enough: is_spec equal to "1", or a non-null, non-empty specification
        // list; productsEntity itself must not be null.
        return "1".equals(productsEntity.is_spec) || (productsEntity.specification != null && productsEntity.specification.size() > 0);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // Recomputed from the current data rather than taken from the holder, so it matches the
        // holder's layout only while the list is unchanged since creation.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_SPECIFICATION) {
            // 选择规格商品
            bindSpecificationData(position, holder);
        } else {
            // 常规商品
            bindNormalData(position, holder);
        }
        // 计算间距
        int bigMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        int mediumMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        // The dip values are converted to pixels and truncated. With three items, item 0 gets 15dp
        // left and 4dp right, item 2 gets 4dp left and 15dp right, and the middle one 4dp on both
        // sides; a lone item gets 15dp on both sides.
        int leftMargin = position == 0 ? bigMargin : mediumMargin;
        int rightMargin = position == getItemCount() - 1 ? bigMargin : mediumMargin;
        // The cast assumes the item sits in a RecyclerView; the fields are changed in place, and
        // setLayoutParams below makes the view lay out again with them.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * 绑定常规商品数据
     *
     * @param position
     * @param holder
     */
    private void bindNormalData(final int position, final BaseViewHolder holder) {
        final Goods goods = data.get(position);
        bindCommonData(goods, holder);
        // 起售数量
        String startSale = context.getString(R.string.起售fm, goods.getStart_selling(), goods.getUnit());
        // The same minimum-quantity text goes on the label and on the start-sale button; the label
        // is shown only when the minimum is above 1.
        holder.setText(startSale, R.id.tv_start_sale);
        holder.setText(startSale, R.id.tv_start_sale_btn);
        // 是否起售
        if (goods.productsEntity.start_selling > 1) {
            holder.setVisibility(View.VISIBLE, R.id.tv_start_sale);
        } else {
            holder.setVisibility(View.GONE, R.id.tv_start_sale);
        }
        //添加、减
        final boolean isEnough = goods.productsEntity.sale_sku > 0 && goods.productsEntity.sale_sku >= goods.productsEntity.start_selling;
        // Stock counts as enough only when it is positive and at least the minimum quantity; for
        // example, with sale_sku 3 and start_selling 5, sold out is shown. setCommodityCount runs
        // after these lines, so its visibility for minus, count and the start-sale button wins.
        holder.setVisibility(isEnough ? View.VISIBLE : View.GONE, R.id.tv_minus);
        holder.setVisibility(isEnough ? View.VISIBLE : View.GONE, R.id.tv_add);
        holder.setVisibility(isEnough ? View.VISIBLE : View.GONE, R.id.tv_count);
        holder.setVisibility(isEnough ? View.GONE : View.VISIBLE, R.id.tv_sold_out);
        holder.setVisibility(isEnough ? View.GONE : View.VISIBLE, R.id.tv_start_sale_btn);
        final TextView tvMinus = holder.getView(R.id.tv_minus);
        // A recycled holder may still carry the show animation from an earlier add, and clearing
        // it stops that animation replaying on rebind.
        holder.getView(R.id.tv_minus).clearAnimation();
        // Listeners are set again on every bind so that they capture the goods now at this
        // position, not those of an earlier use of the holder.
        holder.setOnClickListener(R.id.tv_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 增加到购物车
                addCommodity(goods, tvMinus);
            }
        });
        holder.setOnClickListener(R.id.tv_start_sale_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 增加到购物车
                addCommodity(goods, tvMinus);
            }
        });
        holder.setOnClickListener(R.id.tv_minus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusCommodity(goods);

            }
        });
        setCommodityCount(holder, goods);
    }

    private void setCommodityCount(BaseViewHolder holder, Goods goods) {
        TextView tvMinus = holder.getView(R.id.tv_minus);
        TextView tvCount = holder.getView(R.id.tv_count);
        TextView tvStartSaleBtn = holder.getView(R.id.tv_start_sale_btn);
        View llBtnContainer = holder.getView(R.id.ll_btn_container);

        // The start-sale button replaces the whole button container while a minimum above 1 exists
        // and the count is 0 or 1. For example, with a minimum of 3 and a count of 0 the button
        // shows, and with a count of 3 the container shows.
        int goodsNum = SaveCommodityUtils.getTotalGoodNum(goods.shop_id, goods.productId, orderingPersonBean.getOrderingPersonId());
        // 设置是否起售按钮
        if (goods.getStart_selling() > 1 && goodsNum <= 1) {
            // 有起售数量
            tvStartSaleBtn.setVisibility(View.VISIBLE);
            llBtnContainer.setVisibility(View.GONE);
        } else {
            tvStartSaleBtn.setVisibility(View.GONE);
            llBtnContainer.setVisibility(View.VISIBLE);
        }
        // The count text is set even when the count view is hidden just below.
        tvCount.setText(String.valueOf(goodsNum));
        //无商品删除按钮
        if (goodsNum < 1) {
            tvMinus.setVisibility(View.GONE);
            tvCount.setVisibility(View.GONE);

        } else {
            tvMinus.setVisibility(View.VISIBLE);
            tvCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 减少商品
     *
     * @param goods
     */
    private void minusCommodity(Goods goods) {
        // The event is fired only when the utility reports that the cart changed.
        boolean isMinus = SaveCommodityUtils.minusCommodity(goods, goods.name, orderingPersonBean.getOrderingPersonId());
        // Count events carry no position, so listeners must use the goods argument, not the
        // position.
        if (isMinus && eventListener != null) {
            eventListener.onItemEvent(RecyclerView.NO_POSITION, goods, new RecommendEvent(RecommendEvent.EVENT_COUNT_MODIFY));
        }
    }

    /**
     * 增加商品
     *
     * @param goods
     * @param tvMinus
     */
    private void addCommodity(Goods goods, View tvMinus) {
        // The stock check uses the shop-wide count for the product, across all ordering persons,
        // plus the unit about to be added. With sale_sku 5 and 5 already in the cart, 5 < 6 shows
        // the toast and nothing is added.
        if (goods.sale_sku < SaveCommodityUtils.getGoodsNum(goods.shop_id, goods.product_id) + 1) {
            ToastUtil.show(context.getString(R.string.库存不足));
            LogUtil.i("tvAdd1");
            return;
        }
        // A person-level count below 1 means the minus button is hidden now and will appear after
        // the add, so it is given the show animation first.
        int goodNum = SaveCommodityUtils.getGoodsNum(goods.shop_id, goods.product_id, orderingPersonBean.getOrderingPersonId());
        if (goodNum < 1) {
            Animation animation = getShowAnimation();
            tvMinus.setAnimation(animation);
        }

        // The event is fired only when the add succeeded; the count views change on the next bind.
        boolean isAdd = SaveCommodityUtils.addCommodity(goods, "", goods.name, orderingPersonBean.getOrderingPersonId());
        if (isAdd) {
            LogUtil.i("tvAdd--->" + SaveCommodityUtils.getGoodsNum(goods.shop_id, goods.product_id));
            if (eventListener != null) {
                eventListener.onItemEvent(RecyclerView.NO_POSITION, goods, new RecommendEvent(RecommendEvent.EVENT_COUNT_MODIFY));
            }
        }
    }

    /**
     * 绑定选择规格商品数据
     *
     * @param position
     * @param holder
     */
    private void bindSpecificationData(final int position, BaseViewHolder holder) {
        final Goods goods = data.get(position);
        bindCommonData(goods, holder);
        final boolean isEnough = goods.productsEntity.sale_sku > 0 && goods.productsEntity.sale_sku >= goods.productsEntity.start_selling;
        // The specification button is hidden and sold out shown under the same stock rule as
        // normal goods.
        holder.setVisibility(isEnough ? View.VISIBLE : View.GONE, R.id.fl_guige);
        holder.setVisibility(isEnough ? View.GONE : View.VISIBLE, R.id.tv_sold_out);


        int goodsNum = SaveCommodityUtils.getTotalGoodNum(goods.shop_id, goods.productId, orderingPersonBean.getOrderingPersonId());
        holder.setText(String.valueOf(goodsNum), R.id.tv_guige_num);
        // The badge shows this person's total for the product and is hidden at zero.
        holder.setVisibility(goodsNum > 0 ? View.VISIBLE : View.GONE, R.id.tv_guige_num);

        // Unlike the count events, this event carries the bound position, which may be stale if
        // the list changed without a rebind.
        holder.setOnClickListener(R.id.tv_guige, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onItemEvent(position, goods, new RecommendEvent(RecommendEvent.EVENT_SPECIFICATION));
                }
            }
        });
    }

    /**
     * 公共数据绑定
     *
     * @param goods
     * @param holder
     */
    private void bindCommonData(final Goods goods, BaseViewHolder holder) {
        // Concatenating with "" turns the photo into a string before loading; a null photo becomes
        // the text "null".
        Utils.LoadRoundPicture(context, "" + goods.productsEntity.photo, holder.getView(R.id.iv_picture));
        holder.setText(goods.productsEntity.title, R.id.tv_name);
        holder.setText(getFormatPriceStr(goods.productsEntity.price), R.id.tv_price);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Item clicks also pass no position.
                    listener.onItemClick(RecyclerView.NO_POSITION, goods);
                }
            }
        });
    }

    /**
     * 显示减的动画
     *
     * @return
     */
    private Animation getShowAnimation() {
        // Passing true makes the children share the set's interpolator; the 300 ms duration set
        // below applies to every child.
        AnimationSet set = new AnimationSet(true);

        // Two full turns about the view's own center.
        RotateAnimation rotate = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        set.addAnimation(rotate);

        // Starts two of its own widths to the right and slides back to its laid-out place, while
        // fading in.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        set.addAnimation(translate);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        set.addAnimation(alpha);
        set.setDuration(300);
        return set;
    }

    /**
     * 隐藏减的动画
     *
     * @return
     */
    private Animation getHiddenAnimation() {

        // The reverse of the show animation: two turns, sliding out two widths to the right and
        // fading out over 300 ms.
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        set.addAnimation(rotate);
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                2f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        set.addAnimation(translate);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        set.addAnimation(alpha);
        set.setDuration(300);
        return set;
    }

    private SpannableString getFormatPriceStr(String priceStr) {
        // An unparsable price goes through Utils.parseDouble before formatting, so the shown text
        // depends on that method's fallback.
        priceStr = NumberFormatUtils
                .getInstance()
                .format(Utils.parseDouble(priceStr));
        SpannableString ss = new SpannableString(priceStr);
        // The second argument true makes 14 a dip size; the span covers only the first character,
        // so the formatted string must not be empty or setSpan throws.
        AbsoluteSizeSpan ssp = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ssp, 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    @Override
    public int getLayoutResourceId(int viewType) {
        // Any type other than the specification type falls back to the normal layout.
        if (viewType == VIEW_TYPE_SPECIFICATION) {
            return R.layout.list_item_recommend_specification_layout;
        } else {
            return R.layout.list_item_recommend_normal_layout;
        }
    }

}
