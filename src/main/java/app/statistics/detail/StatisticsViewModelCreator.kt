/*
 * Supplies a StatisticsViewModel built by reflection through its no-argument constructor, as the
 * fragment's fallback view model source.
 */
package app.statistics.detail

import app.base.viewmodel.MelodyBaseViewModel
import app.viewmodel.statistics.StatisticsViewModel

internal object StatisticsViewModelCreator : Function0<MelodyBaseViewModel> {
    override fun invoke(): MelodyBaseViewModel {
        return StatisticsViewModel::class.java.newInstance()
    }

}
