/*
 * Stores a downloaded content package from its JSON form into the local database tables, with one
 * branch for each content type. locationinitDB parses the JSON once, only to read its type, and
 * passes the raw string to the matching typeN method. That method parses it again and takes the
 * first entry of its item or content list. It then writes a header row keyed by pid and, for some
 * types, numbered child rows for pages, players or paragraphs. Most methods query the table by pid
 * first and write only when nothing is there, so feeding the same JSON twice does not add a second
 * header row. Numeric fields are read as text, converted through Float and truncated to int when
 * they are inserted.
 */
package com.norsalio.util;

import android.content.Context;
import android.database.Cursor;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.db.BabySayTable;
import com.norsalio.db.ChantsTable;
import com.norsalio.db.CosplayPageTable;
import com.norsalio.db.CosplayParagraphTable;
import com.norsalio.db.CosplayPlayersTable;
import com.norsalio.db.CosplayTable;
import com.norsalio.db.LearnTable;
import com.norsalio.db.ManuscriptsPageTable;
import com.norsalio.db.ManuscriptsTable;
import com.norsalio.db.OldStoryTable;
import com.norsalio.db.PlayerTable;
import com.norsalio.db.QuestionsAnswersTable;
import com.norsalio.db.ReadTogetherPageTable;
import com.norsalio.db.ReadTogetherTable;
import com.norsalio.db.RecodingTable;
import com.norsalio.db.WikinovelPageTable;
import com.norsalio.db.WikinovelTable;

import java.util.List;
import java.util.Map;

/**
 * 解析成功的json缓存到数据库
 */
public class LocalityJsonUtil {

    /**
     * The table helper that each typeN method creates receives this context; the constructor
     * always fills it from the application, whatever the caller passes.
     */
    private Context context;

    public LocalityJsonUtil(Context context) {
        // 始终使用应用级Context，传入的参数不使用
        this.context =  MyApplication.applicationContext;
    }

    /**
     * 按json中的type把数据写入对应的表
     */
    public void locationinitDB(String json) {
        // This parse is used only to read type; the selected method gets the raw string and parses
        // it again.
        Map<String, Object> map = JsonUtils.parseData(json);

        //1：cosplay，2：读咱一起读，3：宝贝说，4：宝贝录，5：老故事，6：问答匹配 7：维基说
        //8：唱歌 9：学一学 10：手抄报

        String type = map.get("type") + "";
        // type is matched by the text of the parsed value, so "1.0" selects cosplay. A missing key
        // becomes the text "null" and, like any value not listed here (for example "1" or "11.0"),
        // passes every branch, so nothing is written.
        if (type.equals("1.0")) {// cosplay
            type1(json);
        } else if (type.equals("2.0")) {// 读咱一起读
            type2(json);
        } else if (type.equals("3.0")) {// 宝贝说
            type3(json);
        } else if (type.equals("4.0")) {// 宝贝录
            type4(json);
        } else if (type.equals("5.0")) {// 老故事
            type5(json);
        } else if (type.equals("6.0")) {// 问答匹配
            type6(json);
        } else if (type.equals("7.0")) {//维基说
            type7(json);
        } else if (type.equals("8.0")) {//唱儿歌
            type8(json);
        }

        else if (type.equals("9.0")) {//学一学
            type9(json);
        }
        else if (type.equals("10.0")) {//手抄报
            type10(json);
        }
    }


    /**
     * cosplay 1
     */
    public void type1(String json) {

        // intro stays empty when there are no sections. Otherwise it ends up holding the first
        // paragraph's content from the last section, because each section overwrites it.
        String intro="";
        Map<String, Object> map2 = JsonUtils.parseData(json);
        List<Map<String, Object>> result = (List<Map<String, Object>>) map2.get("item");
        // Only the first entry of the item list is stored; any further entries are ignored.
        Map<String, Object> map = result.get(0);

        // pid is converted to text, then to a Float, and then truncated by the int casts below: a
        // parsed 12 arrives as "12.0", becomes 12.0 and is stored as 12.
        double pid = Float.valueOf(map.get("pid") + "");
        String zip = map.get("zip") + "";
        String name = map.get("name") + "";
        String image = map.get("image") + "";
        // The JSON key is spelled totleTime; the value is stored truncated, so "95.5" is saved as
        // 95.
        double toteltime =Float.valueOf(map.get("totleTime") + "");

        CosplayTable cosplayTable = new CosplayTable(context);
        PlayerTable playerTable = new PlayerTable(context);
        CosplayPlayersTable cosplayPlayersTable = new CosplayPlayersTable(
                context);
        List<Map<String, Object>> players = (List<Map<String, Object>>) map
                .get("players");
        CosplayPageTable cosplayPageTable = new CosplayPageTable(context);
        CosplayParagraphTable cosplayParagraphTable = new CosplayParagraphTable(
                context);
        List<Map<String, Object>> sections = (List<Map<String, Object>>) map
                .get("sections");
        // Each player writes two rows: the player keyed by its own id and tagged with the cosplay
        // pid, and a link row of pid, player id and index. id and index go through
        // Integer.parseInt, so they must be plain integer text; "3.0" throws
        // NumberFormatException.
        for (int i = 0; players != null && i < players.size(); i++) {
            String id = players.get(i).get("id") + "";
            String playersname = players.get(i).get("name") + "";
            String playerimage = players.get(i).get("image") + "";
            String code = players.get(i).get("code") + "";
            String index = players.get(i).get("index") + "";

            playerTable.insert(Integer.parseInt(id), playersname, code,
                    playerimage, index, (int)pid);
            cosplayPlayersTable.insert((int)pid, Integer.parseInt(id),
                    Integer.parseInt(index));
        }
        // Each section becomes one page row under the cosplay pid. Each of its paragraphs becomes
        // a paragraph row tied to the section pid and to the id in the paragraph's player map.
        for (int i = 0; sections != null && i < sections.size(); i++) {
            Map<String, Object> maplist = sections.get(i);
            String pagename = maplist.get("name") + "";
            double pagepid = Float.valueOf(maplist.get("pid")+ "");
            String pageimage = maplist.get("image") + "";

            List<Map<String, Object>> paragraphs = (List<Map<String, Object>>) maplist
                    .get("paragraphs");
            for (int j = 0; paragraphs != null && j < paragraphs.size(); j++) {
                double paragraphspid = Float.valueOf(paragraphs.get(j)
                        .get("pid") + "");
                String paragraphsname = paragraphs.get(j).get("content") + "";
                String sound = paragraphs.get(j).get("sound") + "";

                Map<String, Object> playermap = (Map<String, Object>) paragraphs
                        .get(j).get("player");
                String playerid = playermap.get("id") + "";
                cosplayParagraphTable.insert((int)paragraphspid, (int)pagepid,
                        pageimage, sound, paragraphsname,
                        Integer.parseInt(playerid), 0);
            }
            intro = paragraphs.get(0).get("content") + "";
            cosplayPageTable.insert((int)pagepid,(int) pid, 1, pagename,
                    pageimage, 0);
        }
        // 查询是否存在.
        Cursor cs = cosplayTable.select((int)pid);
        // Only the cosplay header row is guarded by this check. The player, link, page and
        // paragraph rows above are written on every call, before the check runs.
        if (cs.getCount() == 0) {
            cosplayTable.insert((int)pid, name, image, intro, (int)toteltime, 0, 0, zip);
        }

    }

    /**
     * 读咱一起读:2
     */
    public void type2(String json) {
        Map<String, Object> map2 = JsonUtils.parseData(json);
        List<Map<String, Object>> listmap = (List<Map<String, Object>>) map2
                .get("item");
        // As in type1, only the first item is stored.
        Map<String, Object> map = listmap.get(0);


        double pid = Float.valueOf(map.get("pid") + "");
        String name = map.get("name") + "";
        String image = map.get("image") + "";
        String intro = map.get("intro") + "";
        String zippath = map.get("zip") + "";

        ReadTogetherTable readTogetherTable = new ReadTogetherTable(context);
        ReadTogetherPageTable readTogetherPageTable = new ReadTogetherPageTable(
                context);
        List<Map<String, Object>> resultarray = (List<Map<String, Object>>) map
                .get("sections");

        // Existence is judged from the page table, not the header table. When no pages exist for
        // this pid, the header row and all pages are written together; when any exist, nothing is
        // written.
        if(readTogetherPageTable.select((int)pid).getCount() == 0){
            readTogetherTable.insert((int)pid, image, name, intro, 0, 0, zippath);

            for (int i = 0; resultarray != null && i < resultarray.size(); i++) {
                Map<String, Object> map1 = resultarray.get(i);
                String images = map1.get("image") + "";
                String content = map1.get("content") + "";
                String sound = map1.get("sound") + "";
                String soundimage = map1.get("soundImage")+"";
                String tips = map1.get("tips")+"";
                // Pages are numbered from 1 in section order and titled from the book name: the
                // third section of a book named X becomes page 3, titled "X第3页".
                readTogetherPageTable.insert((int)pid, i + 1, name + "第" + (i + 1) + "页",
                        images,soundimage, sound, content, tips);
            }
        }

    }

    /**
     * 宝贝说 3
     */
    public void type3(String json) {
        Map<String, Object> map2 = JsonUtils.parseData(json);
        List<Map<String, Object>> resutlist = (List<Map<String, Object>>) map2
                .get("content");
        // This type reads the content list rather than item, and stores a single row for its first
        // entry.
        Map<String, Object> map = resutlist.get(0);
        double pid = Float.parseFloat(map.get("pid")+ "");
        String name = map.get("name") + "";
        String image = map.get("image") + "";
        String zippath = map.get("zip") + "";
        String tips = map.get("tips")+"";
        String sound = map.get("sound")+"";

        BabySayTable babSayTable = new BabySayTable(context);

        // 查询是否存在.
        Cursor cs = babSayTable.select((int)pid);
        if (cs.getCount() == 0) {
            babSayTable.insert((int)pid, name, image, sound,tips, 0, 0, zippath);
        }
    }

    /**
     * 宝贝录 4
     */
    public void type4(String json) {

        Map<String, Object> map2 = JsonUtils.parseData(json);
        List<Map<String, Object>> resutlmap = (List<Map<String, Object>>) map2
                .get("item");
        Map<String, Object> map = resutlmap.get(0);

        String name  = map.get("name")+"";
        String image  = map.get("image")+"";
        // Float.parseFloat gives the same value as the Float.valueOf calls elsewhere. Both throw
        // NumberFormatException when the key is missing, because its text is then "null".
        double pid = Float.parseFloat(map.get("pid")+ "");
        String sound = map.get("sound")+"";
        double toteltime = Float.parseFloat(map.get("totleTime")+"");
        String content = map.get("content")+"";
        String zip  = map.get("zip")+"";

        RecodingTable tb = new RecodingTable(context);
        // 查询是否存在.
        Cursor cs = tb.select((int)pid);
        if (cs.getCount() == 0) {
            tb.insert((int)pid, name, image, (int)toteltime, content, 0, 0, zip);
        }
    }

    /**
     * 老故事 5
     */
    public void type5(String json) {

        Map<String, Object> map2 = JsonUtils.parseData(json);
        List<Map<String, Object>> resutlmap = (List<Map<String, Object>>) map2
                .get("item");
        Map<String, Object> map = resutlmap.get(0);

        String name  = map.get("name")+"";
        // The image column is filled from the avatar key, not from image.
        String image  = map.get("avatar")+"";
        double pid = Float.valueOf(map.get("pid")+ "");
        String sound = map.get("sound")+"";
        double toteltime = Float.valueOf(map.get("totleTime")+"");
        String zip  = map.get("zip")+"";


        OldStoryTable otable = new OldStoryTable(context);

        // 查询是否存在.
        Cursor cs = otable.select((int)pid);
        if (cs.getCount() == 0) {
            otable.insert((int)pid,(int)toteltime, name, image,sound,0,0,zip);
        }
    }

    /**
     * 问答匹配 6
     */
    public void type6(String json) {

        Map<String, Object> map2 = JsonUtils.parseData(json);
        List<Map<String, Object>> resutlmap = (List<Map<String, Object>>) map2
                .get("content");
        // The first content entry gives one question-and-answer row, which holds mask and
        // soundTips alongside image and sound.
        Map<String, Object> map = resutlmap.get(0);

        double pid = Float.valueOf(map.get("pid") + "");
        String name = map.get("name")+"";
        String maskimage = map.get("mask")+"";
        String image = map.get("image")+"";
        String zip  = map.get("zip")+"";
        String sound = map.get("sound")+"";
        String soundtips = map.get("soundTips")+"";
        String tips = map.get("tips")+"";

        QuestionsAnswersTable qtable = new QuestionsAnswersTable(context);

        // 查询是否存在.
        Cursor cs = qtable.select((int)pid);
        if (cs.getCount() == 0) {
            qtable.insert((int)pid,name,maskimage,image,sound,soundtips,tips,0,0,zip);
        }

    }

    /**
     * 维基说 7
     */
    public void type7(String json) {
        Map<String, Object> map2 = JsonUtils.parseData(json);
        List<Map<String, Object>> contentlist = (List<Map<String, Object>>) map2
                .get("content");
        Map<String, Object> map = contentlist.get(0);
        double pid = Float.valueOf(map.get("pid") + "");
        String name = map.get("name") + "";
        String tips = map.get("tips") + "";
        String zip = map.get("zip") + "";
        WikinovelTable wtable = new WikinovelTable(context);
        WikinovelPageTable wpagetable = new WikinovelPageTable(context);
        // Each child entry becomes a page row numbered from 1 in list order, carrying its image,
        // note, pinyin and sound.
        List<Map<String, Object>> resutlist = (List<Map<String, Object>>) map
                .get("child");

        // The header row and all its pages are written inside one transaction on the shared
        // database, so they are kept or dropped together.
        DBManager.getInstance().mDb.beginTransaction();
        try {
            // 查询是否存在.
            Cursor cs = wtable.select((int) pid);
            if (cs.getCount() == 0) {

                wtable.insert((int) pid, name, tips, 0, 0, zip);
                for (int i = 0; i < resutlist.size(); i++) {
                    String logo = resutlist.get(i).get("image") + "";
                    String pinyin = resutlist.get(i).get("pinyin") + "";
                    String note = resutlist.get(i).get("note") + "";
                    String sound = resutlist.get(i).get("sound") + "";
                    wpagetable.insert((int) pid, i + 1, logo, note,
                            pinyin, sound);
                }
            }
            try {
                // Marking the transaction successful is what lets the writes commit. If an
                // exception escapes before this point, endTransaction rolls the inserts back; when
                // the pid already exists, the empty transaction simply commits.
                DBManager.getInstance().mDb.setTransactionSuccessful();
            } catch (Exception e) {
            }

        } finally {
            // This runs on every path, so the transaction begun above is always closed, even when
            // an insert throws.
            DBManager.getInstance().mDb.endTransaction();
        }
    }

    /**
     * 唱儿歌 8
     */
    public void type8(String json) {
        Map<String, Object> map2 = JsonUtils.parseData(json);
        List<Map<String, Object>> resultlist = (List<Map<String, Object>>) map2
                .get("content");
        // The first content entry is stored as one song row, with its ost, mute and lyrics values
        // as separate text columns.
        Map<String, Object> map = resultlist.get(0);
        double pid = Float.valueOf(map.get("pid") + "");
        String name = map.get("name") + "";
        String zip = map.get("zip") + "";
        String ost = map.get("ost") + "";
        String mute = map.get("mute") + "";
        String lyrics = map.get("lyrics") + "";
        String image = map.get("image") + "";
        double toteltime = Float.valueOf(map.get("totleTime") + "");
        String favorites  = map.get("favorites")+"";

        ChantsTable ctable = new ChantsTable(context);

        // 查询是否存在.
        Cursor cs = ctable.select((int) pid);
        if (cs.getCount() == 0) {

            ctable.insert((int) pid, name,(int) toteltime, 0, image, lyrics, ost, mute, 0, 0, zip);
        }
    }

    /**
     * 学一学 9
     */
    public void type9(String json) {
        Map<String, Object> map2 = JsonUtils.parseData(json);
        List<Map<String, Object>> resultlist = (List<Map<String, Object>>) map2
                .get("content");
        Map<String, Object> map = resultlist.get(0);

        double pid = Float.valueOf(map.get("pid") + "");
        String name = map.get("name")+"";
        String zip  = map.get("zip")+"";
        String sound = map.get("sound")+"";
        String image = map.get("image")+"";
        double toteltime = Float.valueOf(map.get("totleTime") + "");
        String favorites  = map.get("favorites")+"";
        // category goes through Float and is truncated like the other numbers: "2.0" is stored as
        // 2.
        double category =Float.valueOf(map.get("category") + "");

        LearnTable lenTable = new LearnTable(context);

        // 查询是否存在.
        Cursor cs = lenTable.select((int) pid);
        if (cs.getCount() == 0) {

            lenTable.insert((int) pid, name, image, sound, (int)toteltime, 0, (int)category, 0, 0, zip);
        }
    }

    /**
     * 手抄报 10
     */
    public void type10(String json) {
        ManuscriptsTable muTable = new ManuscriptsTable(context);
        Map<String, Object> map2 = JsonUtils.parseData(json);
        List<Map<String, Object>> resutlarray = (List<Map<String, Object>>) map2
                .get("item");

        Map<String, Object> map = resutlarray.get(0);

        double pid = Float.valueOf(map.get("pid") + "");
        String name = map.get("name") + "";
        String image = map.get("image") + "";
        String zippath = map.get("zip") + "";
        ManuscriptsPageTable manuscriptsPageTable = new ManuscriptsPageTable(context);
        // child lists the page images. Each one becomes a page numbered from 1 and titled like
        // "Name第1页", and pages are written only together with a new header row.
        List<Map<String, Object>> arraylist = (List<Map<String, Object>>) map.get("child");

        // 查询是否存在.
        Cursor cs = muTable.select((int)pid);
        if (cs.getCount() == 0) {
            muTable.insert((int) pid, name, image, 0, 0, zippath);

            for (int j = 0; j < arraylist.size(); j++) {

                Map<String, Object> imagemap = arraylist.get(j);
                String contentimage = imagemap.get("image")+"";

                manuscriptsPageTable.insert((int)pid, j+1, contentimage, name+"第"+(j+1)+"页");
            }
        }

    }

}
