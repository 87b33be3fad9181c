/*
 * Builds AlriTraNewPayDialog directly on the host activity, from a PayData whose product has a
 * given number of types named type0, type1 and so on. Each pay button press goes into chosen
 * through the More callback. The tests read the GridView adapter's count and each item's divider
 * visibility to check the short and the full list, then time real taps for the debounce.
 */
package com.alritra.gamecenter.android.third.dialog;

import static org.junit.Assert.assertEquals;
import android.view.View;
import android.widget.GridView;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.dialog.view.AlriTraDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.PayTestSupport;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.zenbevio.csharp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the pay-type dialog: how many types show before "see more", the line between
 * portrait rows, and the pay button's debounce.
 */
@RunWith(RobolectricTestRunner.class)
public class AlriTraNewPayDialogTest extends PayTestSupport {

    /**
     * Filled by onButtonClick with the paytype of the data the dialog passes. It is an instance
     * field, so it starts empty in each test.
     */
    private final List<String> chosen = new ArrayList<>();

    private AlriTraNewPayDialog show(int typeCount) {
        PayEventData.PayData payData = new PayEventData.PayData();
        payData.productInfo = new ProductInfo();
        payData.productInfo.prodName = "60钻石";
        payData.productInfo.prodPrice = "6.00";
        for (int i = 0; i < typeCount; i++) {
            PayType type = new PayType();
            type.paytype = "type" + i;
            payData.productInfo.types.add(type);
        }
        // onClose does nothing, since closing is not tested here.
        AlriTraNewPayDialog dialog = new AlriTraNewPayDialog(activity, payData, null, new SDKDialog.More() {
            @Override
            public void onButtonClick(AlriTraDialog dialog, PayEventData.PayData data) {
                chosen.add(data.payType.paytype);
            }

            @Override
            public void onClose() {
            }
        });
        // The dialog must be shown before findViewById can find its inflated views.
        dialog.show();
        return dialog;
    }

    private static int dividerOf(GridView types, int position) {
        // getView with a null convertView inflates a new item, so the divider shows the adapter's
        // rule for that position, not a reused view.
        return types.getAdapter().getView(position, null, types)
                .findViewById(R.id.v_ty_sdk_pay_item_divide).getVisibility();
    }

    @Test
    public void portraitListsThreeRowsUntilSeeMoreAndLinesAllButTheLast() {
        AlriTraNewPayDialog dialog = show(5);
        GridView types = dialog.findViewById(R.id.gv_ty_sdk_pay_new_item_container);
        View seeMore = dialog.findViewById(R.id.vg_ty_sdk_pay_new_see_more);
        // With 5 types in portrait, 3 are listed and see-more shows. Position 1 has a line, and
        // position 2, the last one listed, has none.
        assertEquals(3, types.getAdapter().getCount());
        assertEquals(View.VISIBLE, seeMore.getVisibility());
        assertEquals(View.VISIBLE, dividerOf(types, 1));
        assertEquals(View.GONE, dividerOf(types, 2));

        // Expanding lists all 5 and hides see-more; now position 2 has a line and the last,
        // position 4, has none.
        seeMore.performClick();
        assertEquals(5, types.getAdapter().getCount());
        assertEquals(View.GONE, seeMore.getVisibility());
        assertEquals(View.VISIBLE, dividerOf(types, 2));
        assertEquals(View.GONE, dividerOf(types, 4));

        // With exactly 3 types every type is listed, and nothing is left to expand.
        GridView few = show(3).findViewById(R.id.gv_ty_sdk_pay_new_item_container);
        assertEquals(3, few.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeListsFourTypesUntilSeeMore() {
        AlriTraNewPayDialog dialog = show(5);
        GridView types = dialog.findViewById(R.id.gv_ty_sdk_pay_new_item_container);
        // In landscape the limit is 4, so 4 of the 5 types are listed.
        assertEquals(4, types.getAdapter().getCount());
        dialog.findViewById(R.id.vg_ty_sdk_pay_new_see_more).performClick();
        assertEquals(5, types.getAdapter().getCount());
        // With exactly 4 types everything fits in landscape, so see-more stays hidden.
        assertEquals(View.GONE, show(4).findViewById(R.id.vg_ty_sdk_pay_new_see_more).getVisibility());
    }

    /** A tap within a second of the tap before is dropped: t, t+300, t+600 pay once, t+1700 again. */
    @Test
    public void payButtonTapsWithinASecondAreDropped() throws Exception {
        // With two types and none chosen, the first type, type0, is the one paid.
        View pay = show(2).findViewById(R.id.btn_ty_sdk_pay_new_submit_pay);
        pay.performClick();
        // The taps fall at 0, 300, 600 and 1700 ms. The ones at 300 and 600 come within 1 s and
        // are dropped; the one at 1700 comes 1100 ms after the one before, so it pays and chosen
        // ends with 2 entries.
        for (long wait : new long[]{300, 300, 1100}) {
            Thread.sleep(wait);
            pay.performClick();
        }
        assertEquals(2, chosen.size());
        assertEquals("type0", chosen.get(0));
    }
}
