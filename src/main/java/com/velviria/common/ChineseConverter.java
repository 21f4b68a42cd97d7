/*
 * Converts between simplified and traditional Chinese by table lookup. The static block pairs
 * SIMPLIFIED and TRADITIONAL character by character into two maps. It also adds PHRASES,
 * two-character words whose correct form differs from a character-by-character conversion.
 * toTraditional tries a phrase at each position before falling back to the character map.
 * toSimplified uses only its character map, which the phrase pass has extended. Characters in
 * neither map pass through unchanged.
 */
package com.velviria.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 简体与繁体中文互转：逐字查表，几个一简对多繁的字先按词查。
 * 表只收常用字（应用自己的文字、城市名、节日节气、天气与黄历用字），表外的字原样保留。
 */
public class ChineseConverter {

    /**
     * Must be as long as TRADITIONAL, with each character at the same index as its counterpart. A
     * shift by one mismatches every pair after it.
     */
    private static final String SIMPLIFIED =
            "块录订阅时气数没码间获点动删击节开据历关页资证图记广变择传验选认机显弹为邮进别创内须门调请话网绑称盘热来换头号个闭钮迟详" +
            "设讯荐罗缓络类简应发单册云业专万黄飞预运过载质败误语评范统经级签检昵无报恶宫处围启后参务于书风际闰错锁钟达输辑车贺询诞许" +
            "览补营编结电现状滚浏栏条旧户态径当库实宝夹复国响区势况冲写农阳阴岁龙马鸡猪雾阵温湿东转尘扬冻线轻严优鱼钓体适较劳庆腊儿妇" +
            "圣愿树师军党护爱亲灯扫寿龟惊蛰满种纳财贵禄红鸾会竖仓养针词讼诸执厕栖厨炉汉长郑济尔滨连岛厦宁兰乌鲁齐银萨亚庄苏锡丽张湾绍" +
            "兴华镇盐迁烟潍临郸沧赣辽肃陕纪馈确帐账们隐协议联见问帮说测试学综颜装领购约闻奖双属计还离这么样给让对从与两几吗该虽谁边总" +
            "听读识觉论难欢乐买卖钱价费员续余额币积励兑礼视频维链贴储权县乡园场馆厅楼层铁轮桥环压蓝妆练伞晒扩镜极强减尽绒衬裤袜声铃纸" +
            "题肤随周准杂灵团卫产亿仪众伤伙凤刘则刚勋卢厉叶吓吴吨呜喷圆坏坛坚坝垒墙壮备夺奋妈娱孙宾导寻将尸岂峡帅帘带并庙废异弃弯归彻" +
            "忆怀怜恋恳惧惯忏战扑扰抚抛担拟拥挂挤挥损掷摄摆摇敌断晋晓暂术杀杨构枪柜标栈档梦椭欧毕毁汇沟泪泽洁浅浊浓涂润涨渐渔灭灾炼烂" +
            "烛烦烧爷牵犹独狮猎献琐画畅疗痒盖盗监着矿砖碍祸稳窃竞笔筑粮紧纠纤纯纲纵纷纹组细织终绕绘绝继绩绪绳绵绿缘缩罚罢职聪肠肿胜胆" +
            "脉脑脚脸腾舰艰艺苹荣药莲虑虫蚀蚁衔袭观规触誉讨训讲访诉译诗诚课谈谋谓谢谨谱贝负贡责贤货贩贪贫贯贱贷贸赏赔赖赚赛赞赠赵趋跃" +
            "践踪轨轩软轰辅辆辈辉辞迈远违逊递逻遗邓邻酱释钙钢钥钦铜铺销锅锋锦键闪闯闲闷闹阀阁队阶陆陈险雏韩项顺顾顿颁飘饥饭饮饰饱饼驱" +
            "驶驻驾骑骗鸟鸣鸭鹅鹤麦齿" +
            "医迹污鲜脏锻划丰亏敛静贞贼匮丧习鹊征獭鹰鸠蝼蝈挚萤凉蝉鸿兽咸鹖昼肾饺办疮虚尝颠台游剧卧腻悦懒禀郁驿采岗狱横丝蚕祯娄轸厌戏债凿举斋" +
            "悬顶饲缮坟赘雇脱捡纺酿殓钻酝辇仅骚钉义残啸争觅疟辕缠忧剑赌穷谊宽岳枢玑蝎贶泻寝谐聋驼颈哑涧蜡箧荫宪乱宠钗钏挡谒雳傩铸" +
            "倾枣炖汤滞萝蕴疖苋渗鲤荨胀虾颧笋荠葱";

    private static final String TRADITIONAL =
            "塊錄訂閱時氣數沒碼間獲點動刪擊節開據曆關頁資證圖記廣變擇傳驗選認機顯彈為郵進別創內須門調請話網綁稱盤熱來換頭號個閉鈕遲詳" +
            "設訊薦羅緩絡類簡應發單冊雲業專萬黃飛預運過載質敗誤語評範統經級簽檢暱無報惡宮處圍啟後參務於書風際閏錯鎖鐘達輸輯車賀詢誕許" +
            "覽補營編結電現狀滾瀏欄條舊戶態徑當庫實寶夾復國響區勢況沖寫農陽陰歲龍馬雞豬霧陣溫濕東轉塵揚凍線輕嚴優魚釣體適較勞慶臘兒婦" +
            "聖願樹師軍黨護愛親燈掃壽龜驚蟄滿種納財貴祿紅鸞會豎倉養針詞訟諸執廁棲廚爐漢長鄭濟爾濱連島廈寧蘭烏魯齊銀薩亞莊蘇錫麗張灣紹" +
            "興華鎮鹽遷煙濰臨鄲滄贛遼肅陝紀饋確帳賬們隱協議聯見問幫說測試學綜顏裝領購約聞獎雙屬計還離這麼樣給讓對從與兩幾嗎該雖誰邊總" +
            "聽讀識覺論難歡樂買賣錢價費員續餘額幣積勵兌禮視頻維鏈貼儲權縣鄉園場館廳樓層鐵輪橋環壓藍妝練傘曬擴鏡極強減盡絨襯褲襪聲鈴紙" +
            "題膚隨週準雜靈團衛產億儀眾傷夥鳳劉則剛勳盧厲葉嚇吳噸嗚噴圓壞壇堅壩壘牆壯備奪奮媽娛孫賓導尋將屍豈峽帥簾帶並廟廢異棄彎歸徹" +
            "憶懷憐戀懇懼慣懺戰撲擾撫拋擔擬擁掛擠揮損擲攝擺搖敵斷晉曉暫術殺楊構槍櫃標棧檔夢橢歐畢毀匯溝淚澤潔淺濁濃塗潤漲漸漁滅災煉爛" +
            "燭煩燒爺牽猶獨獅獵獻瑣畫暢療癢蓋盜監著礦磚礙禍穩竊競筆築糧緊糾纖純綱縱紛紋組細織終繞繪絕繼績緒繩綿綠緣縮罰罷職聰腸腫勝膽" +
            "脈腦腳臉騰艦艱藝蘋榮藥蓮慮蟲蝕蟻銜襲觀規觸譽討訓講訪訴譯詩誠課談謀謂謝謹譜貝負貢責賢貨販貪貧貫賤貸貿賞賠賴賺賽贊贈趙趨躍" +
            "踐蹤軌軒軟轟輔輛輩輝辭邁遠違遜遞邏遺鄧鄰醬釋鈣鋼鑰欽銅鋪銷鍋鋒錦鍵閃闖閒悶鬧閥閣隊階陸陳險雛韓項順顧頓頒飄飢飯飲飾飽餅驅" +
            "駛駐駕騎騙鳥鳴鴨鵝鶴麥齒" +
            "醫跡汙鮮髒鍛劃豐虧斂靜貞賊匱喪習鵲徵獺鷹鳩螻蟈摯螢涼蟬鴻獸鹹鶡晝腎餃辦瘡虛嘗顛臺遊劇臥膩悅懶稟鬱驛採崗獄橫絲蠶禎婁軫厭戲債鑿舉齋" +
            "懸頂飼繕墳贅僱脫撿紡釀殮鑽醞輦僅騷釘義殘嘯爭覓瘧轅纏憂劍賭窮誼寬嶽樞璣蠍貺瀉寢諧聾駝頸啞澗蠟篋蔭憲亂寵釵釧擋謁靂儺鑄" +
            "傾棗燉湯滯蘿蘊癤莧滲鯉蕁脹蝦顴筍薺蔥";

    /** 简体词 → 繁体词，用于按字转换会出错的词 */
    private static final String[][] PHRASES = {
            {"历史", "歷史"},
            {"经历", "經歷"},
            {"历程", "歷程"},
            {"谷雨", "穀雨"},
            {"沈阳", "瀋陽"},
            {"干燥", "乾燥"},
            {"注册", "註冊"},
            {"重复", "重複"},
            {"复制", "複製"},
            {"复杂", "複雜"},
            {"理发", "理髮"},
            {"头发", "頭髮"},
            {"台风", "颱風"},
            {"旅游", "旅遊"},
            {"这里", "這裡"},
            {"那里", "那裡"},
            {"哪里", "哪裡"},
            {"心脏", "心臟"},
            {"尽量", "儘量"},
            {"复苏", "復甦"},
            {"百谷", "百穀"},
            {"便签", "便籤"},
            {"收获", "收穫"},
            {"放松", "放鬆"},
            {"咽干", "咽乾"},
            {"口干", "口乾"},
            {"纳采", "納采"},
            {"船只", "船隻"},
            {"裁制", "裁製"},
            {"剪发", "剪髮"},
            {"制作", "製作"},
            {"发布", "發佈"},
            {"回归", "迴歸"},
            {"联系", "聯繫"},
            {"干旱", "乾旱"},
            {"五谷", "五穀"},
            {"相克", "相剋"},
            {"刑克", "刑剋"},
            {"咸池", "咸池"},
            {"周恩", "周恩"},
            {"回风", "迴風"},
            {"天后", "天后"},
            {"合家", "閤家"},
            {"福荫", "福廕"},
            {"谷日", "穀日"},
            {"馀事", "餘事"},
            {"锻炼", "鍛鍊"},
            {"谷类", "穀類"},
            {"困倦", "睏倦"},
            {"注销", "註銷"},
            {"回复", "回覆"},
            {"反复", "反覆"},
            {"公布", "公佈"},
            {"萝卜", "蘿蔔"},
            {"生姜", "生薑"},
            {"内脏", "內臟"},
            {"脏躁", "臟躁"},
            {"轻松", "輕鬆"},
            {"松软", "鬆軟"},
            {"唇干", "唇乾"},
            {"嘴里", "嘴裡"}
    };

    /**
     * Both maps are filled once in the static block and only read afterwards.
     */
    private static final Map<Character, Character> TO_TRADITIONAL = new HashMap<Character, Character>();
    private static final Map<Character, Character> TO_SIMPLIFIED = new HashMap<Character, Character>();
    /**
     * Keys are exactly two characters long, because toTraditional only looks up substrings of
     * length two.
     */
    private static final Map<String, String> PHRASE_TO_TRADITIONAL = new HashMap<String, String>();

    static {
        for (int i = 0; i < SIMPLIFIED.length(); i++) {
            // If a character appears twice in either string, the later pair overwrites the earlier
            // one in that direction's map.
            TO_TRADITIONAL.put(SIMPLIFIED.charAt(i), TRADITIONAL.charAt(i));
            TO_SIMPLIFIED.put(TRADITIONAL.charAt(i), SIMPLIFIED.charAt(i));
        }
        for (String[] phrase : PHRASES) {
            // Entries whose two sides are equal, such as 咸池 to 咸池, still matter: the phrase match
            // consumes both characters, so the character map cannot change them.
            PHRASE_TO_TRADITIONAL.put(phrase[0], phrase[1]);
            for (int i = 0; i < phrase[0].length(); i++) {
                // Only differing positions are added, so 历史 to 歷史 teaches TO_SIMPLIFIED that 歷 is
                // 历 and leaves 史 alone. These puts come after the table pass and override it.
                if (phrase[0].charAt(i) != phrase[1].charAt(i)) {
                    TO_SIMPLIFIED.put(phrase[1].charAt(i), phrase[0].charAt(i));
                }
            }
        }
    }

    public static String toTraditional(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            // A phrase needs two characters, so the last character is always converted on its own.
            if (i + 1 < text.length()) {
                // Matching is greedy from the left: in 经历史 the pair 经历 is taken first, and 史 is
                // then converted alone.
                String phrase = PHRASE_TO_TRADITIONAL.get(text.substring(i, i + 2));
                if (phrase != null) {
                    sb.append(phrase);
                    i += 2;
                    continue;
                }
            }
            // Characters with no entry, including non-Chinese text, are appended as they are.
            sb.append(convert(text.charAt(i), TO_TRADITIONAL));
            i++;
        }
        return sb.toString();
    }

    public static String toSimplified(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        // Simplification works only character by character; the phrase-derived entries cover
        // traditional forms such as 歷 that the tables do not list.
        for (int i = 0; i < text.length(); i++) {
            sb.append(convert(text.charAt(i), TO_SIMPLIFIED));
        }
        return sb.toString();
    }

    private static char convert(char c, Map<Character, Character> table) {
        Character mapped = table.get(c);
        // A char missing from the table is returned as it is.
        return mapped == null ? c : mapped;
    }
}
