/*
 * Adds pull-to-refresh and paged loading to BaseListFragment. The layout holds a
 * SwipeRefreshLayout plus empty and error views, and a "more" footer row is added through
 * createFooterView. When scrolling stops with the footer as the last visible row, and no load is
 * running and more pages are allowed, onLoadMore is called with the next page. The subclass
 * reports back through onPageLoaded, which updates the page counters and footer, clears the
 * loading flag and stops the spinner after 500 ms. Tapping the error view calls onRefresh.
 */
package oms.mmc.app.almanac.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import oms.mmc.util.Logger;

import oms.mmc.app.almanac.R;

public abstract class RefreshListFragment<T> extends BaseListFragment<T> implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener {
	private SwipeRefreshLayout refreshLayout;
	
	private View footerMoreView;
	
	private View emptyView;
	private View errorView;
	
	/**
	 * Both counters start at 1, so the first load-more request asks for page 2.
	 */
	private int currentPage = 1;
	private int totalPages = 1;
	
	/**
	 * loading blocks duplicate load requests, and canLoadMore follows the footer state.
	 */
	private boolean loading = false;
	private boolean canLoadMore = true;
	
	public RefreshListFragment() {
		super();
	}
	
	@Override
	public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.alc_base_listview_ptr, null);
	}
	
	@Override
	protected View createFooterView(ListView listView, LayoutInflater inflater) {
		// BaseListFragment.onViewCreated calls this hook, so the footer exists before
		// onActivityCreated uses it.
		footerMoreView = inflater.inflate(R.layout.alc_base_listview_footer_more, null);
		return footerMoreView;
	}
	
	protected void refreshDelayed(final boolean refreshing, long milliseconds) {
		// Posting through the view runs the change on the UI thread after the delay.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(refreshing);
			}
		}, milliseconds);
	}
	
	protected void setEmptyVisible(boolean visible) {
		int empty = visible ? View.VISIBLE : View.GONE;
		// Nothing changes when the state is already right; otherwise the list takes the opposite
		// visibility. The empty view uses GONE, while the error view below uses INVISIBLE.
		if (emptyView.getVisibility() != empty) {
			emptyView.setVisibility(empty);
			getListView().setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}
	
	protected void setErrorVisible(boolean visible) {
		int error = visible ? View.VISIBLE : View.INVISIBLE;
		if (errorView.getVisibility() != error) {
			errorView.setVisibility(error);
			getListView().setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	protected void setRefreshing(boolean refreshing) {
		this.refreshLayout.setRefreshing(refreshing);
	}
	
	protected void setFooterVisible(boolean visible) {
		// true hides the footer and turns load-more off; false shows it and turns load-more back
		// on.
		this.footerMoreView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		this.canLoadMore = !visible;
	}
	
	protected void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	protected abstract void onLoadMore(AbsListView view, int nextPage);
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment starts with the footer hidden and no load-more until a page reports that
		// more pages remain.
		setFooterVisible(true);
		getListView().setOnScrollListener(this);
		refreshLayout.setOnRefreshListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alc_base_errorview) { // onRefresh
			onRefresh();
		}
	}
	
	@Override
	public void onItemViewClick(View view, T t) {
	}
	
	protected void onPageLoaded(int page, int totalPages) {
		this.currentPage = page;
		this.totalPages = totalPages;
		// For page 2 of 5 this passes false, so the footer shows and paging stays on; for page 5
		// of 5 it passes true, which hides the footer.
		setFooterVisible(page == totalPages);
		setLoading(false);
		refreshDelayed(false, 500);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads start only when scrolling has fully stopped.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading && canLoadMore) {
			try {
				// The footer's adapter position is compared with the last visible row; if the
				// lookup throws, the exception is ignored and no load starts.
				if (view.getLastVisiblePosition() == view.getPositionForView(footerMoreView)) {
					Logger.info("ptr", "footer view visible, now load more data");
					// The flag is set before calling onLoadMore so that a second idle event cannot
					// request another page; onPageLoaded clears it.
					loading = true;
					onLoadMore(view, currentPage + 1);
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.alc_base_swipelayout);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oms_mmc_red));
		
		emptyView = view.findViewById(R.id.alc_base_emptyview);
		errorView = view.findViewById(R.id.alc_base_errorview);
		// Taps on the error view go to onClick, which starts a refresh.
		errorView.setOnClickListener(this);
	}
}
