/*
 * Holds a reward's item name and item number, both as strings.
 */
package com.td.out

data class TDRewardItem(val itemName: String, val itemNumber: String)
