/*
 * Contract for fetching the device's OAID, VAID and AAID, which are handed back asynchronously
 * through Oaid.AppIdsUpdater.
 */
package com.alritra.component.oaid;

import android.content.Context;

public interface IOaidGetter {
    /**
     * Answers once through appIdsUpdater, on whichever thread the ids become known.
     */
    void getOaid(Context context, Oaid.AppIdsUpdater appIdsUpdater);
}
