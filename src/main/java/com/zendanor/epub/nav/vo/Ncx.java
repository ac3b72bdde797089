package com.zendanor.epub.nav.vo;

/** The EPUB 2 table of contents: the navMap of the NCX file, its navPoints flattened in order. */
public class Ncx extends Nav {
}
