/*
 * Builds a new AdminViewModel on each call, by reflection through its no-argument constructor.
 */
package com.valtemex.melody.ui.dorsaren

import app.admin.AdminViewModel
import app.base.viewmodel.MelodyBaseViewModel

object PresenterFactory : () -> MelodyBaseViewModel {

    override fun invoke(): MelodyBaseViewModel {
        return AdminViewModel::class.java.newInstance()
    }

}
