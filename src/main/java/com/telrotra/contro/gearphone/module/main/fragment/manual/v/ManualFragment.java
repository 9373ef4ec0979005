/*
 * Shows a fixed manual as a scrolling list. initView reads three parallel string-array resources,
 * pairs them by index into ManualBean rows in mList, and hands that list to a ManualListAdapter on
 * the RecyclerView. The presenter only supplies loading-dialog hooks, and clicks do nothing.
 */
package com.telrotra.contro.gearphone.module.main.fragment.manual.v;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.base.BasePresenterFragment;
import com.telrotra.contro.gearphone.module.main.adapter.FullyLinearLayout;
import com.telrotra.contro.gearphone.module.main.adapter.ManualListAdapter;
import com.telrotra.contro.gearphone.module.main.bean.ManualBean;
import com.telrotra.contro.gearphone.module.main.fragment.manual.p.ManualFragmentPresenter;

import java.util.ArrayList;
import java.util.List;

public class ManualFragment extends BasePresenterFragment<ManualFragmentPresenter, ManualFragmentPresenter.IView> implements ManualFragmentPresenter.IView, View.OnClickListener {
    RecyclerView mRecyclerView;
    /**
     * Filled only in initView, so running initView again on the same instance would append every
     * row a second time.
     */
    List<ManualBean> mList = new ArrayList<>();
    ManualListAdapter<ManualBean> mAdapter;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected ManualFragmentPresenter initPresenter() {
        return new ManualFragmentPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_manual;
    }

    @Override
     protected void initView(View viewRoot) {
        super.initView(viewRoot);
        String[] m_num_list=getResources().getStringArray(R.array.manual_num);
        String[] m_title_list=getResources().getStringArray(R.array.manual_title);
        String[] m_context_list=getResources().getStringArray(R.array.manual_context);
        // The number array sets the row count. The title and content arrays must hold at least as
        // many items, or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < m_num_list.length; i++) {
            ManualBean bean=new ManualBean(m_num_list[i],m_title_list[i],m_context_list[i]);
            mList.add(bean);
        }
        // The adapter is created after the list is filled, so it starts with every row.
        mAdapter=new ManualListAdapter<>(mList,getActivity());
        mRecyclerView=viewRoot.findViewById(R.id.rv_manual_list);
        mRecyclerView.setLayoutManager(new FullyLinearLayout(getActivity()));//使recycleview自适应高度
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The presenter's loading callback is sent to the base fragment's loading dialog.
     */
    @Override
    public void showLoadingView() {
        showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }
}
