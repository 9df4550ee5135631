/*
 * Immutable value that says how one view shows ads: whether to show them, at the top or the
 * bottom, and with which ad code and AdRequest. The constructors chain to the first one. The forms
 * without a flag mean ads are shown, and the forms that take a string position convert it through
 * the enum.
 */
package com.brightcove.android.plugins;

import com.brightcove.android.util.EqualsUtil;
import com.brightcove.android.util.HashCodeUtil;
import com.google.ads.AdRequest;

public final class AdPolicy {
  
  public enum AdPosition {TOP, BOTTOM};
  /**
   * Boxed from the boolean constructor argument, so it is never null.
   */
  private final Boolean mShowAds;
  private final AdPosition mAdPosition;
  private final String mAdCode;
  private final AdRequest mAdRequest;

  public AdPolicy(boolean showAds, AdPosition adPosition, String adCode, AdRequest adRequest) {
    mShowAds = showAds;
    mAdPosition = adPosition;
    mAdCode = adCode;
    mAdRequest = adRequest;
  }
  
  public AdPolicy(boolean showAds, String adPosition, String adCode, AdRequest adRequest) {
    // Enum.valueOf throws IllegalArgumentException for any name other than TOP or BOTTOM after
    // uppercasing; for example, "Top" works and "middle" does not.
    this(showAds, AdPosition.valueOf(adPosition.toUpperCase()), adCode, adRequest);
  }
  
  public AdPolicy(String adPosition, String adCode, AdRequest adRequest) {
    this(true, adPosition, adCode, adRequest);
  }


  public AdPolicy(AdPosition adPosition, String adCode, AdRequest adRequest) {
    this(true, adPosition, adCode, adRequest);
  }
  
  @Override
  public int hashCode() {
      // Hashes the same four fields that equals compares, so equal policies get equal hash codes.
      int hash = 23;
      hash = HashCodeUtil.hash(hash, getAdCode());
      hash =  HashCodeUtil.hash(hash, getAdPosition());
      hash =  HashCodeUtil.hash(hash, getAdRequest());
      hash =  HashCodeUtil.hash(hash, getShowAds());
      return hash;
  }
  
  @Override 
  public boolean equals(Object obj) {
      if (this == obj) {
          return true;
      } else if (!(obj instanceof AdPolicy)) {
          return false;
      } else {
      	AdPolicy that = (AdPolicy)obj;
          return EqualsUtil.areEqual(this.getShowAds(), that.getShowAds()) &&
          EqualsUtil.areEqual(this.getAdPosition(), that.getAdPosition()) &&
          EqualsUtil.areEqual(this.getAdRequest(), that.getAdRequest()) &&
          EqualsUtil.areEqual(this.getAdCode(), that.getAdCode());
      }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("AdPolicy: ");
    
    sb.append("ad_position => ").append(getAdPosition())
    .append(", ad_code => ").append(getAdCode())
    .append(", should_show_ad => ").append(getShowAds())
    .append(", ad_request => ").append(getAdRequest());
    
    return sb.toString();
  }

  public AdRequest getAdRequest() {
    return mAdRequest;
  }

  public Boolean getShowAds() {
    return mShowAds;
  }

  public AdPosition getAdPosition() {
    return mAdPosition;
  }

  public String getAdCode() {
    return mAdCode;
  }
}
