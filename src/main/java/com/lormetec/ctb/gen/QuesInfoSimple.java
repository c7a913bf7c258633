package com.lormetec.ctb.gen;

/**
 * A question in short, as PrintQuesInfo holds it.
 */
public class QuesInfoSimple {
}
