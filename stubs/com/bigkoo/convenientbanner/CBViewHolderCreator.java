package com.bigkoo.convenientbanner;

/**
 * Stand-in for the ConvenientBanner library (not served by any registry): makes one page holder
 * (a Holder) each time the banner builds a page.
 */
public interface CBViewHolderCreator<H> {

    H createHolder();
}
