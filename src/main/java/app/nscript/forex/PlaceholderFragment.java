/*
 * A Fragment subclass that adds no members of its own.
 */
package app.nscript.forex;

import androidx.fragment.app.Fragment;

public class PlaceholderFragment extends Fragment {
}
