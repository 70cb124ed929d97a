package com.brarino.ultimoprezzo;

/**
 * A distance row: its label and the arrow or blank drawable, drawn by DistanceAdapter.
 */
public class ItemsDistance extends Items {
}
