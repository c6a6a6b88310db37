package com.dralatix.qmactivity.details;

/**
 * A detail screen made of fragments, each showing one section of the row named by the intent's "ID".
 */
public abstract class QMDetailsFragmentActivity extends QMDetailsActivity {
}
