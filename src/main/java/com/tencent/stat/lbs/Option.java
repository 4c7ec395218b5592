package com.tencent.stat.lbs;

/** What every request to the location service carries: where it goes and who hears the answer. */
public abstract class Option {
  /**
   * A null or empty url makes the subclasses' getUrl fall back to their default address.
   */
  protected String url = null;
  /**
   * Without a callback, answers are dropped.
   */
  private StatLbsCallback callback = null;

  public abstract String getUrl();

  public void setUrl(String url) {
    this.url = url;
  }

  public StatLbsCallback getCallback() {
    return this.callback;
  }

  public void setCallback(StatLbsCallback callback) {
    this.callback = callback;
  }
}
