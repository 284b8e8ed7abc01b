package com.zenvonor.showlink.utils;

/**
 * Marks the classes that show alerts through AlertHelper with their own dialog ids.
 */
public interface IAlertHelperIds {
}
