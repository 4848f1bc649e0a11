// Stand-in for RitFragment of Pangle's ad test tool (not served here): one page of the tool's tab pager
// (app.tabs.SectionPagerAdapter), left empty: no ad slot is tested here.
package app.tools.core.ui.main;

import androidx.fragment.app.Fragment;

public class RitFragment extends Fragment {
}
