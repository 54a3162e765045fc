package com.google.common.base;

/**
 * One name and value of a ToStringHelper, linked to the next one; a null name prints the value
 * alone.
 */
final class Objects$ToStringHelper$ValueHolder {
    String a;
    Object b;
    Objects$ToStringHelper$ValueHolder c;
}
