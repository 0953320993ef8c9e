// Stand-in for Fragmentation's SupportFragment (me.yokeyword:fragmentation is not served here): the
// app only uses it as the base of its tab fragments, which the host swaps with plain androidx
// FragmentManager transactions.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;

public class SupportFragment extends Fragment {
}
