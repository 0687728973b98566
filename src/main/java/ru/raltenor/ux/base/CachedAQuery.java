/*
 * Loads images through AQuery, but serves a fixed set of remote image URLs from drawables bundled
 * in the app instead of the network. A static table from URL string to R.drawable id is built
 * lazily on the first lookup and shared by every instance. The two overridden image methods check
 * that table first. On a hit they call AQuery's resource-id image method; on a miss they hand the
 * URL and any options to the normal AQuery load unchanged. The four constructors only forward to
 * AQuery, so an instance is set up exactly as an AQuery would be.
 */
package ru.raltenor.ux.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.Map;

import ru.raltenor.R;

/**
 * Used in place of AQuery, with the same AQuery returned for chaining. For a URL found in
 * getCacheMap, the target view is filled from a bundled drawable and no request is made. Only the
 * two image overloads below are overridden. Whether a mapped URL passed to any other AQuery image
 * overload is caught depends on whether AQuery routes that overload through one of these two.
 * Every other call is inherited unchanged.
 */
public class CachedAQuery extends AQuery {

  /**
   * Table from an exact remote URL string to an R.drawable resource id. It is static, so one table
   * serves every instance for as long as the class is loaded. Read it through getCacheMap, because
   * the field stays null until that method first runs. It is public and non-final, so code
   * elsewhere can add, remove or replace entries, and any such change applies to every
   * CachedAQuery at once. A non-null map assigned here before the first getCacheMap call is used
   * as it stands, and the built-in entries are then never added.
   */
  public static Map<String, Integer> cacheMap;

  // Maps known remote image URLs to drawables bundled with the app, so they are not downloaded.
  public static Map<String, Integer> getCacheMap() {
    // The null check makes the put calls below run only on the first call. Later calls go straight
    // to the return and hand back the same map object, so each later lookup costs a hash lookup
    // and no rebuilding. Nothing in this class sets the field back to null, so the table is built
    // once per loaded class unless other code clears it.
    if (cacheMap == null) {
      // Keys are compared with String.equals, so a URL matches only when every character is
      // identical, including scheme, letter case and any query string. For example, the MC_gold
      // card URL with an added query parameter, or the same path over plain http, misses the table
      // and is loaded from the network by AQuery.
      cacheMap = new HashMap();

      // These are the card images. Each R.drawable constant exists only if a drawable resource of
      // exactly that name is in the app's resources. Adding a URL here therefore also needs the
      // matching image file; without it, R.drawable has no such field and the class does not
      // compile.
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/card/big/MC_platinum.jpg", R.drawable.cache_card_big_mc_platinum);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/card/big/MC_World.jpg", R.drawable.cache_card_big_mc_world);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/card/big/visa_classik.jpg", R.drawable.cache_card_big_visa_classik);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/card/big/MC_propusk.jpg", R.drawable.cache_card_big_mc_propusk);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/card/big/visa-elektron.jpg", R.drawable.cache_card_big_visa_elektron);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/card/big/MC_gold.jpg", R.drawable.cache_card_big_mc_gold);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/card/big/MC_metro.jpg", R.drawable.cache_card_big_mc_metro);

      // These are the URLs under docs/groups, and each of these four reuses a drawable from the
      // docs/types entries that follow. card_pay, inside, outside and card_to_card map to the same
      // resources as ib_card_pay, ib_our_acc_transfer, ib_pay_rub and ib_card2card, so two
      // different URLs render the identical bundled image. Changing one of those drawables changes
      // both.
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/docs/groups/card_pay.png", R.drawable.cache_docs_ib_card_pay);
      // The key and the resource name differ here: the inside group URL maps to the
      // ib_our_acc_transfer resource, not to a resource named after the group.
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/docs/groups/inside.png", R.drawable.cache_docs_ib_our_acc_transfer);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/docs/groups/outside.png", R.drawable.cache_docs_ib_pay_rub);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/docs/groups/card_to_card.png", R.drawable.cache_docs_ib_card2card);

      // These are the URLs under docs/types. Only keys must be unique, and values may repeat, as
      // the shared drawables above show. A put for a key already present replaces its earlier
      // drawable without any error, so the last put for a URL wins.
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/docs/types/ib_our_acc_transfer.png", R.drawable.cache_docs_ib_our_acc_transfer);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/docs/types/ib_pay_rub.png", R.drawable.cache_docs_ib_pay_rub);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/docs/types/ib_inside_pay_rub.png", R.drawable.cache_docs_ib_inside_pay_rub);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/docs/types/ib_card_pay.png", R.drawable.cache_docs_ib_card_pay);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/docs/types/ib_card2card.png", R.drawable.cache_docs_ib_card2card);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/docs/types/ib_conv_fix_rate.png", R.drawable.cache_docs_ib_conv_fix_rate);

      // These are the payment category icons, 1.png to 7.png. Each maps to a drawable whose name
      // ends in the same number as the file, so a new category needs both a new URL line and a new
      // resource with the matching suffix.
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/categories/1.png", R.drawable.cache_pays_categories_1);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/categories/2.png", R.drawable.cache_pays_categories_2);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/categories/3.png", R.drawable.cache_pays_categories_3);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/categories/4.png", R.drawable.cache_pays_categories_4);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/categories/5.png", R.drawable.cache_pays_categories_5);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/categories/6.png", R.drawable.cache_pays_categories_6);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/categories/7.png", R.drawable.cache_pays_categories_7);

      // These are the URLs under pays/receivers. The lines are in string order of the file name,
      // not numeric order, so 1003.png comes before 101.png and 2.png comes after 199.png. HashMap
      // keeps no insertion order, so the order of these lines has no effect on lookups, and a new
      // line can go anywhere. The numbers are not contiguous: receivers/52.png and
      // receivers/54.png are present but receivers/53.png is not, so a request for 53 misses the
      // table and AQuery downloads it.
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1.png", R.drawable.cache_pays_receivers_1);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/10.png", R.drawable.cache_pays_receivers_10);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/100.png", R.drawable.cache_pays_receivers_100);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1003.png", R.drawable.cache_pays_receivers_1003);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1004.png", R.drawable.cache_pays_receivers_1004);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1005.png", R.drawable.cache_pays_receivers_1005);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1006.png", R.drawable.cache_pays_receivers_1006);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1007.png", R.drawable.cache_pays_receivers_1007);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1008.png", R.drawable.cache_pays_receivers_1008);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1009.png", R.drawable.cache_pays_receivers_1009);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/101.png", R.drawable.cache_pays_receivers_101);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1010.png", R.drawable.cache_pays_receivers_1010);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1011.png", R.drawable.cache_pays_receivers_1011);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1012.png", R.drawable.cache_pays_receivers_1012);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1013.png", R.drawable.cache_pays_receivers_1013);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1014.png", R.drawable.cache_pays_receivers_1014);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/102.png", R.drawable.cache_pays_receivers_102);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1025.png", R.drawable.cache_pays_receivers_1025);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1026.png", R.drawable.cache_pays_receivers_1026);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1027.png", R.drawable.cache_pays_receivers_1027);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1028.png", R.drawable.cache_pays_receivers_1028);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/103.png", R.drawable.cache_pays_receivers_103);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/104.png", R.drawable.cache_pays_receivers_104);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/105.png", R.drawable.cache_pays_receivers_105);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/106.png", R.drawable.cache_pays_receivers_106);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/107.png", R.drawable.cache_pays_receivers_107);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/108.png", R.drawable.cache_pays_receivers_108);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/109.png", R.drawable.cache_pays_receivers_109);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/11.png", R.drawable.cache_pays_receivers_11);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/111.png", R.drawable.cache_pays_receivers_111);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/112.png", R.drawable.cache_pays_receivers_112);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/113.png", R.drawable.cache_pays_receivers_113);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/114.png", R.drawable.cache_pays_receivers_114);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1143.png", R.drawable.cache_pays_receivers_1143);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/115.png", R.drawable.cache_pays_receivers_115);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/116.png", R.drawable.cache_pays_receivers_116);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/117.png", R.drawable.cache_pays_receivers_117);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/118.png", R.drawable.cache_pays_receivers_118);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/119.png", R.drawable.cache_pays_receivers_119);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/12.png", R.drawable.cache_pays_receivers_12);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/120.png", R.drawable.cache_pays_receivers_120);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/121.png", R.drawable.cache_pays_receivers_121);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/122.png", R.drawable.cache_pays_receivers_122);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/123.png", R.drawable.cache_pays_receivers_123);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/124.png", R.drawable.cache_pays_receivers_124);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1244.png", R.drawable.cache_pays_receivers_1244);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/125.png", R.drawable.cache_pays_receivers_125);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/126.png", R.drawable.cache_pays_receivers_126);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/127.png", R.drawable.cache_pays_receivers_127);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/128.png", R.drawable.cache_pays_receivers_128);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/129.png", R.drawable.cache_pays_receivers_129);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/13.png", R.drawable.cache_pays_receivers_13);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/130.png", R.drawable.cache_pays_receivers_130);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/131.png", R.drawable.cache_pays_receivers_131);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/132.png", R.drawable.cache_pays_receivers_132);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/134.png", R.drawable.cache_pays_receivers_134);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/135.png", R.drawable.cache_pays_receivers_135);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/136.png", R.drawable.cache_pays_receivers_136);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/137.png", R.drawable.cache_pays_receivers_137);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/138.png", R.drawable.cache_pays_receivers_138);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1384.png", R.drawable.cache_pays_receivers_1384);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/139.png", R.drawable.cache_pays_receivers_139);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/141.png", R.drawable.cache_pays_receivers_141);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/142.png", R.drawable.cache_pays_receivers_142);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/143.png", R.drawable.cache_pays_receivers_143);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/144.png", R.drawable.cache_pays_receivers_144);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/145.png", R.drawable.cache_pays_receivers_145);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/146.png", R.drawable.cache_pays_receivers_146);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/147.png", R.drawable.cache_pays_receivers_147);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/148.png", R.drawable.cache_pays_receivers_148);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/149.png", R.drawable.cache_pays_receivers_149);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/150.png", R.drawable.cache_pays_receivers_150);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/151.png", R.drawable.cache_pays_receivers_151);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/152.png", R.drawable.cache_pays_receivers_152);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1524.png", R.drawable.cache_pays_receivers_1524);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1525.png", R.drawable.cache_pays_receivers_1525);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/153.png", R.drawable.cache_pays_receivers_153);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/154.png", R.drawable.cache_pays_receivers_154);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/155.png", R.drawable.cache_pays_receivers_155);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/156.png", R.drawable.cache_pays_receivers_156);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1567.png", R.drawable.cache_pays_receivers_1567);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/157.png", R.drawable.cache_pays_receivers_157);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/158.png", R.drawable.cache_pays_receivers_158);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/159.png", R.drawable.cache_pays_receivers_159);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/16.png", R.drawable.cache_pays_receivers_16);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/160.png", R.drawable.cache_pays_receivers_160);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1609.png", R.drawable.cache_pays_receivers_1609);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/161.png", R.drawable.cache_pays_receivers_161);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/162.png", R.drawable.cache_pays_receivers_162);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1628.png", R.drawable.cache_pays_receivers_1628);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1629.png", R.drawable.cache_pays_receivers_1629);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/163.png", R.drawable.cache_pays_receivers_163);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/164.png", R.drawable.cache_pays_receivers_164);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/165.png", R.drawable.cache_pays_receivers_165);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/166.png", R.drawable.cache_pays_receivers_166);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/1668.png", R.drawable.cache_pays_receivers_1668);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/167.png", R.drawable.cache_pays_receivers_167);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/168.png", R.drawable.cache_pays_receivers_168);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/169.png", R.drawable.cache_pays_receivers_169);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/17.png", R.drawable.cache_pays_receivers_17);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/170.png", R.drawable.cache_pays_receivers_170);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/171.png", R.drawable.cache_pays_receivers_171);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/172.png", R.drawable.cache_pays_receivers_172);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/173.png", R.drawable.cache_pays_receivers_173);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/174.png", R.drawable.cache_pays_receivers_174);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/175.png", R.drawable.cache_pays_receivers_175);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/176.png", R.drawable.cache_pays_receivers_176);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/177.png", R.drawable.cache_pays_receivers_177);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/178.png", R.drawable.cache_pays_receivers_178);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/179.png", R.drawable.cache_pays_receivers_179);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/180.png", R.drawable.cache_pays_receivers_180);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/181.png", R.drawable.cache_pays_receivers_181);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/185.png", R.drawable.cache_pays_receivers_185);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/186.png", R.drawable.cache_pays_receivers_186);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/187.png", R.drawable.cache_pays_receivers_187);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/188.png", R.drawable.cache_pays_receivers_188);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/189.png", R.drawable.cache_pays_receivers_189);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/190.png", R.drawable.cache_pays_receivers_190);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/191.png", R.drawable.cache_pays_receivers_191);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/192.png", R.drawable.cache_pays_receivers_192);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/193.png", R.drawable.cache_pays_receivers_193);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/194.png", R.drawable.cache_pays_receivers_194);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/195.png", R.drawable.cache_pays_receivers_195);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/197.png", R.drawable.cache_pays_receivers_197);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/199.png", R.drawable.cache_pays_receivers_199);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/2.png", R.drawable.cache_pays_receivers_2);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/20.png", R.drawable.cache_pays_receivers_20);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/200.png", R.drawable.cache_pays_receivers_200);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/201.png", R.drawable.cache_pays_receivers_201);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/203.png", R.drawable.cache_pays_receivers_203);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/205.png", R.drawable.cache_pays_receivers_205);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/206.png", R.drawable.cache_pays_receivers_206);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/209.png", R.drawable.cache_pays_receivers_209);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/21.png", R.drawable.cache_pays_receivers_21);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/210.png", R.drawable.cache_pays_receivers_210);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/211.png", R.drawable.cache_pays_receivers_211);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/214.png", R.drawable.cache_pays_receivers_214);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/215.png", R.drawable.cache_pays_receivers_215);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/217.png", R.drawable.cache_pays_receivers_217);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/22.png", R.drawable.cache_pays_receivers_22);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/220.png", R.drawable.cache_pays_receivers_220);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/23.png", R.drawable.cache_pays_receivers_23);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/24.png", R.drawable.cache_pays_receivers_24);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/25.png", R.drawable.cache_pays_receivers_25);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/26.png", R.drawable.cache_pays_receivers_26);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/27.png", R.drawable.cache_pays_receivers_27);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/28.png", R.drawable.cache_pays_receivers_28);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/282.png", R.drawable.cache_pays_receivers_282);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/284.png", R.drawable.cache_pays_receivers_284);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/29.png", R.drawable.cache_pays_receivers_29);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/3.png", R.drawable.cache_pays_receivers_3);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/30.png", R.drawable.cache_pays_receivers_30);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/303.png", R.drawable.cache_pays_receivers_303);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/31.png", R.drawable.cache_pays_receivers_31);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/32.png", R.drawable.cache_pays_receivers_32);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/33.png", R.drawable.cache_pays_receivers_33);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/34.png", R.drawable.cache_pays_receivers_34);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/342.png", R.drawable.cache_pays_receivers_342);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/35.png", R.drawable.cache_pays_receivers_35);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/36.png", R.drawable.cache_pays_receivers_36);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/362.png", R.drawable.cache_pays_receivers_362);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/38.png", R.drawable.cache_pays_receivers_38);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/382.png", R.drawable.cache_pays_receivers_382);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/383.png", R.drawable.cache_pays_receivers_383);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/39.png", R.drawable.cache_pays_receivers_39);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/4.png", R.drawable.cache_pays_receivers_4);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/40.png", R.drawable.cache_pays_receivers_40);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/402.png", R.drawable.cache_pays_receivers_402);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/41.png", R.drawable.cache_pays_receivers_41);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/42.png", R.drawable.cache_pays_receivers_42);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/423.png", R.drawable.cache_pays_receivers_423);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/424.png", R.drawable.cache_pays_receivers_424);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/43.png", R.drawable.cache_pays_receivers_43);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/44.png", R.drawable.cache_pays_receivers_44);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/45.png", R.drawable.cache_pays_receivers_45);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/46.png", R.drawable.cache_pays_receivers_46);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/47.png", R.drawable.cache_pays_receivers_47);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/48.png", R.drawable.cache_pays_receivers_48);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/49.png", R.drawable.cache_pays_receivers_49);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/5.png", R.drawable.cache_pays_receivers_5);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/50.png", R.drawable.cache_pays_receivers_50);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/51.png", R.drawable.cache_pays_receivers_51);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/52.png", R.drawable.cache_pays_receivers_52);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/54.png", R.drawable.cache_pays_receivers_54);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/55.png", R.drawable.cache_pays_receivers_55);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/56.png", R.drawable.cache_pays_receivers_56);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/563.png", R.drawable.cache_pays_receivers_563);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/57.png", R.drawable.cache_pays_receivers_57);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/58.png", R.drawable.cache_pays_receivers_58);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/584.png", R.drawable.cache_pays_receivers_584);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/59.png", R.drawable.cache_pays_receivers_59);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/6.png", R.drawable.cache_pays_receivers_6);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/60.png", R.drawable.cache_pays_receivers_60);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/61.png", R.drawable.cache_pays_receivers_61);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/63.png", R.drawable.cache_pays_receivers_63);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/64.png", R.drawable.cache_pays_receivers_64);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/65.png", R.drawable.cache_pays_receivers_65);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/66.png", R.drawable.cache_pays_receivers_66);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/667.png", R.drawable.cache_pays_receivers_667);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/683.png", R.drawable.cache_pays_receivers_683);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/685.png", R.drawable.cache_pays_receivers_685);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/7.png", R.drawable.cache_pays_receivers_7);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/70.png", R.drawable.cache_pays_receivers_70);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/702.png", R.drawable.cache_pays_receivers_702);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/71.png", R.drawable.cache_pays_receivers_71);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/72.png", R.drawable.cache_pays_receivers_72);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/73.png", R.drawable.cache_pays_receivers_73);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/74.png", R.drawable.cache_pays_receivers_74);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/742.png", R.drawable.cache_pays_receivers_742);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/743.png", R.drawable.cache_pays_receivers_743);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/77.png", R.drawable.cache_pays_receivers_77);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/78.png", R.drawable.cache_pays_receivers_78);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/79.png", R.drawable.cache_pays_receivers_79);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/8.png", R.drawable.cache_pays_receivers_8);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/83.png", R.drawable.cache_pays_receivers_83);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/84.png", R.drawable.cache_pays_receivers_84);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/842.png", R.drawable.cache_pays_receivers_842);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/85.png", R.drawable.cache_pays_receivers_85);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/87.png", R.drawable.cache_pays_receivers_87);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/88.png", R.drawable.cache_pays_receivers_88);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/89.png", R.drawable.cache_pays_receivers_89);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/9.png", R.drawable.cache_pays_receivers_9);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/90.png", R.drawable.cache_pays_receivers_90);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/904.png", R.drawable.cache_pays_receivers_904);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/906.png", R.drawable.cache_pays_receivers_906);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/91.png", R.drawable.cache_pays_receivers_91);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/914.png", R.drawable.cache_pays_receivers_914);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/92.png", R.drawable.cache_pays_receivers_92);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/93.png", R.drawable.cache_pays_receivers_93);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/94.png", R.drawable.cache_pays_receivers_94);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/943.png", R.drawable.cache_pays_receivers_943);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/944.png", R.drawable.cache_pays_receivers_944);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/95.png", R.drawable.cache_pays_receivers_95);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/96.png", R.drawable.cache_pays_receivers_96);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/962.png", R.drawable.cache_pays_receivers_962);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/pays/receivers/97.png", R.drawable.cache_pays_receivers_97);

      // These are the URLs under discounts/categories, listed out of numeric order as 27, 23, 1,
      // 12 and 17, which is harmless for the same reason as above. Among the built-in entries,
      // these five category files are the only discount images that resolve to bundled drawables;
      // any other discount category URL goes to the network.
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/discounts/categories/27.png", R.drawable.cache_discounts_categories_27);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/discounts/categories/23.png", R.drawable.cache_discounts_categories_23);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/discounts/categories/1.png", R.drawable.cache_discounts_categories_1);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/discounts/categories/12.png", R.drawable.cache_discounts_categories_12);
      cacheMap.put("https://www.raltenor.ru/ibMobile/images/discounts/categories/17.png", R.drawable.cache_discounts_categories_17);
    }
    // Returns the live map, not a copy, so a caller that modifies the result changes what every
    // later image call on every instance sees.
    return cacheMap;
  }

  /**
   * Each constructor forwards its arguments to the AQuery constructor with the same parameters and
   * adds no state of its own. None of them touches the static map, which stays unbuilt until the
   * first image call or direct getCacheMap call.
   */
  public CachedAQuery(Activity act) {
    super(act);
  }

  /**
   * This is the Context variant. The URL lookup itself uses only R constants and needs no Context
   * or Activity.
   */
  public CachedAQuery(Context context) {
    super(context);
  }

  /**
   * The Activity and root view are passed through unchanged. The URL lookup does not depend on
   * either of them.
   */
  public CachedAQuery(Activity act, View root) {
    super(act, root);
  }

  /**
   * View-only variant. Instances built from any of the four constructors share the same static
   * table and make the same hit-or-miss decision for a given URL.
   */
  public CachedAQuery(View root) {
    super(root);
  }

  /**
   * This is the single-argument load. It checks the table before anything else, so for a mapped
   * URL the superclass URL load is never called, and no AQuery memory or file cache step and no
   * network request take place for that call.
   */
  @Override
  public AQuery image(String url) {
    // For the built-in entries, containsKey and a non-null result from get always agree, since
    // every stored value is a non-null id. A null url finds no key, because none of the built-in
    // puts uses a null key, and goes on to the normal AQuery load.
    if (getCacheMap().containsKey(url)) {
      // Calling getCacheMap a second time returns the same map without rebuilding it. The Integer
      // from get is unboxed, and the call resolves to AQuery's int resource-id overload of image,
      // not back to this String method, so there is no recursion. For example, for the
      // receivers/42.png URL, get yields R.drawable.cache_pays_receivers_42, and that drawable is
      // set on the current target.
      return image(getCacheMap().get(url));
    }
    // On a miss, the URL goes to AQuery's single-argument load unchanged, so the behaviour for
    // unmapped URLs is entirely the library's.
    return super.image(url);
  }

  /**
   * This is the full-option load. On a hit, memCache, fileCache, targetWidth and fallbackId are
   * all ignored, so the bundled drawable is shown at its own size and the fallback image can never
   * appear. For example, image(url, true, true, 200, someFallback) with a mapped card URL shows
   * the bundled card drawable, and the width 200 has no effect. With an unmapped URL, all five
   * values reach AQuery.
   */
  @Override
  public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId) {
    // This is the same test as in the single-argument overload, so both overloads read one table
    // and agree on which URLs stay local.
    if (getCacheMap().containsKey(url)) {
      // This redirects to the int resource-id overload as above. The URL is the only argument of
      // this call that is used on this path.
      return image(getCacheMap().get(url));
    }
    // On a miss, every argument is passed through in the same order, so unmapped URLs keep the
    // caching flags, target width and fallback image the caller gave.
    return super.image(url, memCache, fileCache, targetWidth, fallbackId);
  }
}
