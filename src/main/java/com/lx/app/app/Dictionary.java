/*
 * Holds lookup tables that map codes to Chinese labels as public static maps, all filled once by
 * the static initializer when the class is first loaded. Each table is a LinkedHashMap, so
 * iterating one yields entries in the order they were put. getMapFromStr turns a comma-separated
 * code string into a map holding only the codes a given table knows, and getNameStrFromCodeStr
 * joins that map's labels with commas. The three short wrappers bind the join to the interest,
 * style and comment-tag tables. The maps are public and mutable, so a change made by any caller is
 * seen by every other.
 */
package com.lx.app.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dictionary {            // 保存字典类型
    /**
     * Keys are three-digit status codes. Labels repeat across codes: "游客申请退款中" belongs to 211, 311
     * and 321. A label alone therefore cannot be mapped back to one code.
     */
    public static Map<String, String> orderStatusMap = new LinkedHashMap<String, String>();        // 订单状态字典
    public static Map<String, String> picTypeMap = new LinkedHashMap<String, String>();        // 图片类型字典
    public static Map<String, String> educationMap = new LinkedHashMap<String, String>();        // 学历字典
    public static Map<String, String> earningsTypeMap = new LinkedHashMap<String, String>();        // 钱包变动类型
    public static Map<String, String> interestMap = new LinkedHashMap<String, String>();        // 兴趣爱好
    public static Map<String, String> serviceDateMap = new LinkedHashMap<String, String>();        // 可服务日期
    public static Map<String, String> dicBodilyFormMap = new LinkedHashMap<String, String>();        // 达人身体形象
    public static Map<String, String> dicProfessionMap = new LinkedHashMap<String, String>();        // 达人职业
    public static Map<String, String> guideCommentTagMap = new LinkedHashMap<String, String>();    // 达人评论标签
    public static Map<String, String> enchashmentStatusMap = new LinkedHashMap<String, String>();        // 提现状态
    /**
     * Keys here are English words rather than numeric codes, unlike the other tables.
     */
    public static Map<String, String> docTypeMap = new LinkedHashMap<String, String>();
    public static Map<String, String> guideCheckStatusMap = new LinkedHashMap<String, String>();    // 导游认证状态
    public static Map<String, String> adPicTypeMap = new LinkedHashMap<String, String>();        // 图片广告字典表
    public static Map<String, String> agegroupMap = new LinkedHashMap<String, String>();                // 年龄段字典
    public static Map<String, String> industryMap = new LinkedHashMap<String, String>();                // 行业分类常量
    public static Map<String, String> myStlyeMap = new LinkedHashMap<String, String>();                // 我的性格常量
    public static Map<String, String> cardAuthTypeMap = new LinkedHashMap<>();

    static {
        // Going by the labels, statuses group by hundreds digit: 1xx before payment, 2xx after
        // payment, 3xx after the guide accepts, 4xx during the trip, and 599 at completion.
        orderStatusMap.put("100", "待支付");
        orderStatusMap.put("199", "游客已取消");

        orderStatusMap.put("200", "已支付");

        orderStatusMap.put("211", "游客申请退款中");
        orderStatusMap.put("219", "游客退款完成");

        orderStatusMap.put("229", "达人拒绝接单");

        orderStatusMap.put("300", "达人同意接单");

        orderStatusMap.put("311", "游客申请退款中");
        orderStatusMap.put("312", "达人已拒绝");
        orderStatusMap.put("313", "达人同意退款");
        orderStatusMap.put("314", "游客拒绝接受退款");
        orderStatusMap.put("319", "游客接受退款");


        // The 32x block repeats the 31x labels under different codes, so both runs describe the
        // same refund steps.
        orderStatusMap.put("321", "游客申请退款中");
        orderStatusMap.put("322", "达人已拒绝");
        orderStatusMap.put("323", "达人同意退款");
        orderStatusMap.put("324", "游客拒绝接受退款");
        orderStatusMap.put("329", "游客接受退款");

        orderStatusMap.put("389", "仲裁中");
        orderStatusMap.put("399", "仲裁结束");

        orderStatusMap.put("400", "侣行中");

        orderStatusMap.put("411", "游客投诉中");
        orderStatusMap.put("412", "达人已拒绝");
        orderStatusMap.put("413", "达人同意退款");
        orderStatusMap.put("414", "游客拒绝接受退款");
        orderStatusMap.put("419", "游客接受退款");

        // As with 31x and 32x, the 42x block repeats the 41x complaint labels under its own codes.
        orderStatusMap.put("421", "游客投诉中");
        orderStatusMap.put("422", "达人已拒绝");
        orderStatusMap.put("423", "达人同意退款");
        orderStatusMap.put("424", "游客拒绝接受退款");
        orderStatusMap.put("429", "游客接受退款");

        orderStatusMap.put("489", "仲裁中");
        orderStatusMap.put("499", "仲裁结束");

        orderStatusMap.put("599", "订单完成");

        //图片类型（图片来源: 1:身份证 2:头像; 3:个人照;4:达人证;5:仲裁证据;6:退款投诉;7:我的分享图）',
        picTypeMap.put("1", "身份证");
        picTypeMap.put("2", "头像");
        picTypeMap.put("3", "个人照");
        picTypeMap.put("4", "达人证");
        picTypeMap.put("5", "仲裁证据图");
        picTypeMap.put("6", "退款投诉图");
        picTypeMap.put("7", "我的分享图");

        // Codes are zero-padded to three digits, so looking up "1" instead of "001" finds nothing.
        educationMap.put("001", "初中");
        educationMap.put("002", "中专/职高/技校");
        educationMap.put("003", "高中");
        educationMap.put("004", "大专");
        educationMap.put("005", "本科");
        educationMap.put("006", "硕士");
        educationMap.put("007", "博士");
        educationMap.put("008", "博士后");

        // The trailing comments mark whether each type adds to (收入) or takes from (支出) the wallet;
        // the map keeps only the label.
        earningsTypeMap.put("100", "充值");        // 收入
        earningsTypeMap.put("200", "支付订单");    // 支出
        earningsTypeMap.put("300", "接单");        // 收入
        earningsTypeMap.put("400", "提现");        // 支出
        earningsTypeMap.put("500", "订单退款");    // 收入

        interestMap.put("001", "旅行");
        interestMap.put("002", "唱K");
        interestMap.put("003", "看电影");
        interestMap.put("004", "听歌");
        interestMap.put("005", "爬山");
        interestMap.put("006", "打球");
        interestMap.put("007", "跑步");
        interestMap.put("008", "电子竞技");
        interestMap.put("009", "美食");
        interestMap.put("010", "摄影");
        interestMap.put("011", "其他");

        //可服务日期(数字标识 1：周末；2：工作日; 3:每天)",
        serviceDateMap.put("1", "周末");
        serviceDateMap.put("2", "工作日");
        serviceDateMap.put("3", "每天");

        //体形(001:苗条 002:丰满 003:标准 004:匀称 005:偏瘦 006:偏胖)"
        dicBodilyFormMap.put("001", "苗条");
        dicBodilyFormMap.put("002", "丰满");
        dicBodilyFormMap.put("003", "标准");
        dicBodilyFormMap.put("004", "匀称");
        dicBodilyFormMap.put("005", "偏瘦");
        dicBodilyFormMap.put("006", "偏胖");
        //职业(001:大学生 002:老师)"
        dicProfessionMap.put("001", "大学生");
        dicProfessionMap.put("002", "老师");
        //评论标签
        guideCommentTagMap.put("001", "专业");
        guideCommentTagMap.put("002", "服务热情");
        guideCommentTagMap.put("003", "擅于沟通");
        guideCommentTagMap.put("004", "熟悉景点");
        guideCommentTagMap.put("005", "熟悉美食");
        //提现状态(1:待审核 2:已审核,待转账 3:已转账 9:审核未通过)',
        enchashmentStatusMap.put("1", "待审核");
        enchashmentStatusMap.put("2", "已审核,待转账");
        enchashmentStatusMap.put("3", "已转账");
        enchashmentStatusMap.put("9", "审核未通过");

        docTypeMap.put("food", "美食");
        docTypeMap.put("scenicSpot", "景点");
        docTypeMap.put("hotel", "住宿");
        docTypeMap.put("entertainment", "娱乐活动");
        docTypeMap.put("tips", "小贴士");

        //认证状态：0:未认证;2:待审核 ;3:审核未通过;1:已认证;
        guideCheckStatusMap.put("0", "未申请认证");
        guideCheckStatusMap.put("2", "待审核");
        guideCheckStatusMap.put("3", "审核未通过");
        guideCheckStatusMap.put("1", "已认证");

        adPicTypeMap.put("1", "启动加载图片");

        // Keys are two-digit decade prefixes that match the label text. Iteration runs from "00"
        // down to "50".
        agegroupMap.put("00", "00后");
        agegroupMap.put("90", "90后");
        agegroupMap.put("80", "80后");
        agegroupMap.put("70", "70后");
        agegroupMap.put("60", "60后");
        agegroupMap.put("50", "50后");

        industryMap.put("001", "教育");
        industryMap.put("002", "学生");
        industryMap.put("003", "互联网");
        industryMap.put("004", "金融");
        industryMap.put("005", "政府机构");
        industryMap.put("006", "其它");


        // Style codes fall into three runs of nine: 101–109, 201–209 and 301–309. Nothing in this
        // class reads the hundreds digit.
        myStlyeMap.put("101", "电影迷");
        myStlyeMap.put("102", "音乐迷");
        myStlyeMap.put("103", "运动健将");
        myStlyeMap.put("104", "旅行家");
        myStlyeMap.put("105", "吃货");
        myStlyeMap.put("106", "购物狂");
        myStlyeMap.put("107", "书呆子");
        myStlyeMap.put("108", "K歌之王");
        myStlyeMap.put("109", "工作狂");

        myStlyeMap.put("201", "乐活族");
        myStlyeMap.put("202", "万人迷");
        myStlyeMap.put("203", "极简主义");
        myStlyeMap.put("204", "阳光宅");
        myStlyeMap.put("205", "月光族");
        myStlyeMap.put("206", "数码达人");
        myStlyeMap.put("207", "处女座");
        myStlyeMap.put("208", "小洁癖");
        myStlyeMap.put("209", "自由主义");

        myStlyeMap.put("301", "热情开朗");
        myStlyeMap.put("302", "活波可爱");
        myStlyeMap.put("303", "外冷内热");
        myStlyeMap.put("304", "闷骚");
        myStlyeMap.put("305", "内敛稳重");
        myStlyeMap.put("306", "很傻很天真");
        myStlyeMap.put("307", "温柔大度");
        myStlyeMap.put("308", "高大威猛");
        myStlyeMap.put("309", "胆大心细");

        cardAuthTypeMap.put("001", "学生证");
        cardAuthTypeMap.put("002", "导游证");
        cardAuthTypeMap.put("003", "教师证");

    }

    /**
     * Returns a new map holding each code from codeStr that allMap knows, with its label, in the
     * order the codes appear in the string. Unknown codes are dropped without error, and a
     * repeated code keeps its first position. A null codeStr becomes "", which splits into one
     * empty code, and no table in this class has that key. allMap must not be null. Example: "001,
     * 003,xyz" with interestMap splits into "001", " 003" and "xyz"; after trimming, 001→旅行 and
     * 003→看电影 are kept and xyz is skipped.
     */
    public static Map<String, String> getMapFromStr(String codeStr, Map<String, String> allMap) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        codeStr = codeStr == null ? "" : codeStr.trim();
        String[] codes = codeStr.split(",");
        for (String code : codes) {
            // Each piece is trimmed so that spaces after commas, as in "001, 003", still match
            // keys.
            code = code == null ? "" : code.trim();
            String name = allMap.get(code);
            if (name != null) {
                map.put(code, name);
            }
        }
        return map;
    }

    /**
     * Joins the labels from getMapFromStr with commas, in code-string order. It returns "" when no
     * code matches. Example: "002,001" with interestMap gives "唱K,旅行".
     */
    public static String getNameStrFromCodeStr(String codeStr, Map<String, String> allMap) {
        String result = "";
        Map<String, String> map = getMapFromStr(codeStr, allMap);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Appends "label," for each entry; the final comma is cut off below.
            result += entry.getValue() + ",";
        }
        // Without this check, an empty result would reach substring(0, -1) and throw.
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Interest codes such as "001,010" become "旅行,摄影".
     */
    public static String getInterestNameStrFromCodeStr(String interest) {
        return getNameStrFromCodeStr(interest, interestMap);
    }

    /**
     * Style codes such as "105,301" become "吃货,热情开朗".
     */
    public static String getStyleStrFromCodeStr(String styles) {
        return getNameStrFromCodeStr(styles, myStlyeMap);
    }

    /**
     * Tag codes such as "001,002" become "专业,服务热情".
     */
    public static String getGuideCommentTagsStrFromCodeStr(String tags) {
        return getNameStrFromCodeStr(tags, guideCommentTagMap);
    }

}
