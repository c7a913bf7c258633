/*
 * Declares a class with no members, so its instances carry no data.
 */
package com.lormetec.wrongbook.beans;

public class VideoInfo {
}
