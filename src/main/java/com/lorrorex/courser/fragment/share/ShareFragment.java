/*
 * Empty fragment that adds nothing to BaseFragment.
 */
package com.lorrorex.courser.fragment.share;

import com.lorrorex.courser.fragment.shared.BaseFragment;

public class ShareFragment extends BaseFragment {
}
