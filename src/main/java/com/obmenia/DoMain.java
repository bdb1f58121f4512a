/*
 * Refreshes the SDK's domain settings by posting an "update" request. On success it saves the
 * returned info to the cache file domain.ini. On failure it reads that file back and appends its
 * domains to the BaseService lists. Both paths copy the agreement URL into BaseInfo, pass
 * heart_time and use_heart to LogReportUtils, and tell an optional IDomainCallback the outcome.
 * compareAndSet later rotates a failing common host to the next entry of its list, and it shares
 * the class lock with removeDuplications, so rotation and list rewriting don't interleave.
 */
package com.obmenia;

import android.content.Context;
import android.text.TextUtils;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.CacheUrls;
import com.obmenia.sdk.model.Initialation;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.FileIODriver;
import com.obmenia.sdk.utils.FileIOUtils;
import com.obmenia.sdk.utils.HttpUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DoMain {

	public static void check(Context context) {
		// With a null callback, both completion paths skip the onFinish call.
		check(context, null);
	}

	public static void check(final Context context, final IDomainCallback iDomainCallback) {
		HttpUtils.getInstance().postBASE_URL().isCanUsePhoneState(false).addDo("update").build().execute(
				new CallBackAdapter<Initialation>(Initialation.class) {

					@Override
					protected void onNext(Initialation t) {
						// A response without info writes nothing, so the previous domain.ini stays
						// as the fallback for later errors.
						if (t.getInfo() != null) {
							FileIODriver fileIODriver = new FileIODriver.Builder().setObject(t.getInfo())
									.setFileName("domain.ini").build();
							FileIOUtils.getInstance().write(context, fileIODriver);
						}

						if (iDomainCallback != null) {
							// The callback hears of success before the agreement URL and report
							// settings below are applied, so a listener reading them inside
							// onFinish still sees the earlier values.
							iDomainCallback.onFinish(true);
						}

						if (t.getInfo() != null) {
							if (!TextUtils.isEmpty(t.getInfo().getAgreement_url())) {
								BaseInfo.argeement_url = t.getInfo().getAgreement_url();
							}
							Map<String, Object> map = new HashMap<>();
							map.put("heart_time", t.getInfo().getHeart_time());
							map.put("use_heart", t.getInfo().getUse_heart());
							// The report URL is reset before the new heartbeat settings are handed
							// over; the error path skips this reset.
							LogReportUtils.getDefault().reSetUrl();
							LogReportUtils.getDefault().setData(map);
						}
					}

					@Override
					protected void onError(int ret, String msg, String requestId) {
						FileIODriver fileIODriver = new FileIODriver.Builder().setFileName("domain.ini").build();
						Initialation.InfoBean infoBean = (Initialation.InfoBean) FileIOUtils.getInstance()
								.readObject(context, fileIODriver);
						if (infoBean != null) {
							if (infoBean.getWhole_domain_list() != null) {
								// Cached domains are appended, not substituted, so repeated errors
								// add the same entries again; the deduplication pass below trims
								// them.
								putList(BaseService.getDOMAIN_FACES(), infoBean.getWhole_domain_list().getFace());
								putList(BaseService.getDOMAIN_ADNOTIFYS(),
										infoBean.getWhole_domain_list().getAdnotify());
								putList(BaseService.getDOMAIN_BDLOGSS(), infoBean.getWhole_domain_list().getBloc());
								putList(BaseService.getDOMAIN_IMAGES(), infoBean.getWhole_domain_list().getImage());
								putList(BaseService.getDOMAIN_POSTERS(), infoBean.getWhole_domain_list().getPoster());
							}
							if (!TextUtils.isEmpty(infoBean.getAgreement_url())) {
								BaseInfo.argeement_url = infoBean.getAgreement_url();
							}
							Map<String, Object> map = new HashMap<>();
							map.put("heart_time", infoBean.getHeart_time());
							map.put("use_heart", infoBean.getUse_heart());
							LogReportUtils.getDefault().setData(map);
						}
						CacheUrls urls = new CacheUrls();
						// removeDuplications rewrites each BaseService list in place and returns
						// that same list.
						urls.setCacheFaces(removeDuplications(BaseService.getDOMAIN_FACES()));
						urls.setCacheAdnotifys(removeDuplications(BaseService.getDOMAIN_ADNOTIFYS()));
						urls.setCacheBdlogss(removeDuplications(BaseService.getDOMAIN_BDLOGSS()));
						urls.setCacheImages(removeDuplications(BaseService.getDOMAIN_IMAGES()));
						urls.setCachePosters(removeDuplications(BaseService.getDOMAIN_POSTERS()));

						// On error the callback always hears of the failure, with or without
						// cached lists.
						if (iDomainCallback != null) {
							iDomainCallback.onFinish(false);
						}
						Log.e(msg + "\nrequestId :" + requestId);
					}
				});
	}

	/**
	 * Skips a null or empty source, so a list missing from the cache leaves parent unchanged.
	 */
	private static void putList(List<String> parent, List<String> son) {
		if (son != null && son.size() > 0) {
			parent.addAll(son);
		}
	}

	/**
	 * A LinkedHashSet keeps the first occurrence of each entry in its original order: [a, b, a, c]
	 * becomes [a, b, c].
	 */
	private static synchronized List<String> removeDuplications(List<String> dulplicateList) {
		Set<String> set = new LinkedHashSet<String>(dulplicateList);
		dulplicateList.clear();
		dulplicateList.addAll(set);
		return dulplicateList;
	}

	/**
	 * Matches by substring, testing face, poster, adnotify and bdlogs in that order, and rotates
	 * only the first common domain that contains the host. A host found in none changes nothing,
	 * and only the bdlogs case resets the report URL.
	 */
	public static synchronized void compareAndSet(String unknownHost) {
		if (BaseService.COMMON_DOMAIN_FACE.contains(unknownHost)) {
			BaseService.COMMON_DOMAIN_FACE = compareAndGet(BaseService.getDOMAIN_FACES(),
					BaseService.COMMON_DOMAIN_FACE);
		} else if (BaseService.COMMON_DOMAIN_POSTER.contains(unknownHost)) {
			BaseService.COMMON_DOMAIN_POSTER = compareAndGet(BaseService.getDOMAIN_POSTERS(),
					BaseService.COMMON_DOMAIN_POSTER);
		} else if (BaseService.COMMON_DOMAIN_ADNOTIFY.contains(unknownHost)) {
			BaseService.COMMON_DOMAIN_ADNOTIFY = compareAndGet(BaseService.getDOMAIN_ADNOTIFYS(),
					BaseService.COMMON_DOMAIN_ADNOTIFY);
		} else if (BaseService.COMMON_DOMAIN_BDLOGS.contains(unknownHost)) {
			BaseService.COMMON_DOMAIN_BDLOGS = compareAndGet(BaseService.getDOMAIN_BDLOGSS(),
					BaseService.COMMON_DOMAIN_BDLOGS);
			LogReportUtils.getDefault().reSetUrl();
		}
	}

	/**
	 * Returns the entry after host, wrapping to the start: for [a, b, c], b gives c and c gives a.
	 * A host missing from the list, or an empty list, returns host unchanged.
	 */
	private static String compareAndGet(List<String> domains, String host) {
		int size = domains.size();
		int index = domains.indexOf(host);
		if (index != -1 && size != 0) {
			if (index == size - 1) {
				host = domains.get(0);
			} else {
				host = domains.get(index + 1);
			}
		}
		return host;
	}

	/**
	 * onFinish gets true once fresh info has been received, and false on any request error.
	 */
	public interface IDomainCallback {
		void onFinish(boolean isSuccess);
	}

}
