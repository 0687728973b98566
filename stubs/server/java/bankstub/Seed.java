/*
 * Stand-in for the bank's REST server, which can't be had here: the data it starts with.
 * Clients (login / password):
 *   ivanov  / secret1  Иванов Иван Иванович: a credit card account (its card a display card with a
 *                      code generator), a debit card account with
 *                      three cards (one supplementary, not yet received) and an archived one,
 *                      a USD card account whose card ends soon, a current and a deposit account,
 *                      a EUR current account and the parts of a multi-currency deposit (DepositsApi);
 *                      confirmation codes go to +79161234567; a used scratch card and an active one;
 *                      passport, birthday and address (as petrova's) for Western Union receipts
 *   petrova / secret2  Петрова Анна Сергеевна: a card account (one card blocked), a EUR current account
 * Reference books: banks by BIC and payment receivers (categories, regions, receivers, their
 * fields and links), as last changed on 30.11.2026, plus one receiver added on 01.12.2026.
 * Offices and ATMs (as of 30.11.2026): three offices (two in Moscow, one in St Petersburg) with
 * their clerk and cashier hours and services, and four ATMs (one a cash-in terminal, one out of
 * order) with the notes they hold.
 * Public news (NewsApi.load) and the discount programme (DiscountsApi.load).
 */
package bankstub;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.Arrays;

public final class Seed {

    private Seed() {
    }

    /** When the seeded reference books last changed. */
    public static final Instant BOOKS_CHANGED = BankData.parseDate("2026-11-30T00:00:00+0300");
    public static final Instant RECEIVER_ADDED = BankData.parseDate("2026-12-01T10:00:00+0300");

    public static void load(BankData data) {
        loadClients(data);
        loadBanks(data);
        loadReceivers(data);
        loadBankObjects(data);
        NewsApi.load(data);
        DiscountsApi.load(data);
    }

    // ===== clients =====

    private static void loadClients(BankData data) {
        final BankData.User ivanov = data.addUser(new BankData.User("ivanov", "secret1"));
        ivanov.fullName = "Иванов Иван Иванович";
        ivanov.payName = "ИВАНОВ ИВАН ИВАНОВИЧ";
        ivanov.inn = "772503881296";
        ivanov.nextDocNumber = 125;
        ivanov.westernUnionCountry = true;
        ivanov.phone = "+79161234567";
        ivanov.phoneSince = LocalDateTime.parse("2021-03-04T12:40");
        ivanov.passport = "Паспорт РФ 45 08 123456";
        ivanov.birthday = java.time.LocalDate.parse("1980-04-12");
        ivanov.address = "г. Москва, ул. Валовая, д. 8, кв. 12";

        BankData.Account acc = account(ivanov, 700101, "40817810400000123456", "RUR", BankData.TYPE_CARD,
                "2024-09-12T10:15", "-24740.55");
        acc.credit = true;
        acc.creditLimit = new java.math.BigDecimal("100000.00");
        acc.holds = new java.math.BigDecimal("1929.00");
        BankData.Card display = card(acc, 5001, "4279010000004512", "Visa Gold", "VISA", "2024-09", "2028-09", "IVAN IVANOV", "VisaGold.png");
        display.displayCard = true;
        display.codeGenStatus = CardsApi.GENERATOR_ACTIVE;

        acc = account(ivanov, 700102, "40817810700000234567", "RUR", BankData.TYPE_CARD,
                "2021-03-04T12:40", "128450.30");
        acc.holds = new java.math.BigDecimal("2250.00");
        card(acc, 5002, "2200700000003381", "Mir Classic", "MIR", "2025-05", "2029-05", "IVAN IVANOV", "MirClassic.png");
        card(acc, 5003, "5368290000007720", "Mastercard Virtual", "MASTERCARD", "2024-12", "2027-12", "IVAN IVANOV", "McVirtual.png")
                .virtual = true;
        BankData.Card card = card(acc, 5004, "4279010000008805", "Visa Classic", "VISA", "2026-11", "2029-11", "MARIA IVANOVA", "VisaClassic.png");
        card.supplementary = true;
        card.state = BankData.CARD_NEW;
        card(acc, 5005, "4279010000001111", "Visa Classic", "VISA", "2020-03", "2024-03", "IVAN IVANOV", "VisaClassic.png")
                .archived = true;

        acc = account(ivanov, 700103, "40817840100000345678", "USD", BankData.TYPE_CARD,
                "2022-01-18T11:05", "2140.75");
        card(acc, 5006, "4279010000009034", "Visa Classic", "VISA", "2023-01", "2027-01", "IVAN IVANOV", "VisaClassic.png");

        account(ivanov, 700104, "40817810200000456789", "RUR", BankData.TYPE_CURRENT, "2020-11-10T14:20", "45230.00");
        account(ivanov, 700105, "42305810900000567890", "RUR", BankData.TYPE_DEPOSIT, "2021-05-14T10:00", "400000.00");
        // a euro current account, and the part accounts of the multi-currency deposit (DepositsApi)
        account(ivanov, 700106, "40817978500000456790", "EUR", BankData.TYPE_CURRENT, "2022-01-18T11:10", "850.40");
        account(ivanov, 700107, "42305810500000070011", "RUR", BankData.TYPE_DEPOSIT, "2021-05-14T10:00", "50000.00");
        account(ivanov, 700108, "42305840800000070012", "USD", BankData.TYPE_DEPOSIT, "2021-05-14T10:05", "500.00");
        account(ivanov, 700109, "42305978100000070013", "EUR", BankData.TYPE_DEPOSIT, "2021-05-14T10:10", "400.00");

        final java.util.List<CardsApi.ScratchCard> scratch = CardsApi.part(data).scratchCards("ivanov");
        scratch.add(new CardsApi.ScratchCard("100245", java.time.LocalDate.parse("2023-04-10"), 40, false));
        scratch.add(new CardsApi.ScratchCard("100871", java.time.LocalDate.parse("2025-06-02"), 40, true));
        scratch.get(1).current = 7;

        final BankData.User petrova = data.addUser(new BankData.User("petrova", "secret2"));
        petrova.fullName = "Петрова Анна Сергеевна";
        petrova.payName = "ПЕТРОВА АННА СЕРГЕЕВНА";
        petrova.inn = "500100732259";
        petrova.nextDocNumber = 18;
        petrova.passport = "Паспорт РФ 46 12 654321";
        petrova.birthday = java.time.LocalDate.parse("1987-09-23");
        petrova.address = "Московская обл., г. Химки, ул. Молодежная, д. 14, кв. 56";

        acc = account(petrova, 700201, "40817810500000678901", "RUR", BankData.TYPE_CARD,
                "2023-02-20T09:30", "56780.10");
        card(acc, 5101, "2200700000004410", "Mir Classic", "MIR", "2024-02", "2028-02", "ANNA PETROVA", "MirClassic.png");
        card(acc, 5102, "5368290000005521", "Mastercard Standard", "MASTERCARD", "2023-08", "2027-08", "ANNA PETROVA", "McStandard.png")
                .state = BankData.CARD_BLOCKED;
        account(petrova, 700202, "40817978300000789012", "EUR", BankData.TYPE_CURRENT, "2023-02-20T09:45", "1250.00");
    }

    private static BankData.Account account(BankData.User user, long id, String code, String currency, String type,
                                            String opened, String funds) {
        final BankData.Account account = new BankData.Account(id, code, currency, type, LocalDateTime.parse(opened), funds);
        user.accounts.add(account);
        return account;
    }

    private static BankData.Card card(BankData.Account account, long id, String pan, String type, String paySystem,
                                      String validFrom, String expiry, String name, String photo) {
        final BankData.Card card = new BankData.Card(id, account.code, pan, type, paySystem,
                YearMonth.parse(validFrom), YearMonth.parse(expiry), name);
        card.photo = photo;
        account.cards.add(card);
        return card;
    }

    // ===== banks =====

    private static void loadBanks(BankData data) {
        bank(data, "BK00037", "044525951", "АО «РАЛТЕНОР БАНК»", "Г. МОСКВА", "115054, УЛ. ВАЛОВАЯ, 26", "(495) 775-20-40", "30101810800000000951");
        bank(data, "BK00074", "044525316", "ПАО «СТОЛИЧНЫЙ ТОРГОВЫЙ БАНК»", "Г. МОСКВА", "127006, УЛ. ДОЛГОРУКОВСКАЯ, 19, СТР. 1", "(495) 981-41-00", "30101810500000000316");
        bank(data, "BK00102", "044525225", "ПАО «СБЕРЕГАТЕЛЬНЫЙ БАНК»", "Г. МОСКВА", "117997, УЛ. ВАВИЛОВА, 19", "(495) 500-55-50", "30101810400000000225");
        bank(data, "BK00118", "044525187", "БАНК «ГОРОДСКОЙ КРЕДИТ» (АО)", "Г. МОСКВА", "101000, УЛ. МЯСНИЦКАЯ, 35", "(495) 739-77-77", "30101810700000000187");
        bank(data, "BK00210", "044030653", "СЕВЕРО-ЗАПАДНЫЙ БАНК ПАО «СБЕРЕГАТЕЛЬНЫЙ БАНК»", "Г. САНКТ-ПЕТЕРБУРГ", "191124, УЛ. КРАСНОГО ТЕКСТИЛЬЩИКА, 2", "(812) 329-85-00", "30101810500000000653");
        bank(data, "BK00233", "044030786", "АО «НЕВСКИЙ ПРОМЫШЛЕННЫЙ БАНК»", "Г. САНКТ-ПЕТЕРБУРГ", "190000, НАБ. МОЙКИ, 58", "(812) 334-44-44", "30101810600000000786");
        bank(data, "BK00305", "046577674", "УРАЛЬСКИЙ БАНК ПАО «СБЕРЕГАТЕЛЬНЫЙ БАНК»", "Г. ЕКАТЕРИНБУРГ", "620014, УЛ. КУЙБЫШЕВА, 67", "(343) 269-35-00", "30101810500000000674");
        bank(data, "BK00412", "045004641", "СИБИРСКИЙ БАНК ПАО «СБЕРЕГАТЕЛЬНЫЙ БАНК»", "Г. НОВОСИБИРСК", "630007, УЛ. СЕРЕБРЕННИКОВСКАЯ, 20", "(383) 249-82-00", "30101810500000000641");
        bank(data, "BK00520", "049205603", "ПАО «КАЗАНСКИЙ КОММЕРЧЕСКИЙ БАНК»", "Г. КАЗАНЬ", "420111, УЛ. ПУШКИНА, 5", "(843) 291-00-00", "30101810600000000603");
        bank(data, "BK00631", "040349602", "ЮГО-ЗАПАДНЫЙ БАНК ПАО «СБЕРЕГАТЕЛЬНЫЙ БАНК»", "Г. КРАСНОДАР", "350000, УЛ. КРАСНОАРМЕЙСКАЯ, 34", "(861) 268-30-00", "30101810100000000602");
    }

    private static void bank(BankData data, String vkey, String bic, String name, String city, String address,
                             String phone, String corrAcc) {
        data.putRef(BankData.BANKS, Json.obj(
                "vkey", vkey, "bic", bic, "name", name, "city", city, "address", address, "phone", phone,
                "payBankName", name + " " + city, "payCorrAcc", corrAcc, "payCorrAccs", Arrays.asList(corrAcc)),
                BOOKS_CHANGED);
    }

    // ===== payment receivers =====

    private static void loadReceivers(BankData data) {
        final String[][] categories = {
                {"1", "mobile", "Мобильная связь"}, {"2", "internet", "Интернет и телевидение"}, {"3", "utilities", "ЖКХ"},
                {"4", "phone", "Домашний телефон"}, {"5", "fines", "Штрафы и госуслуги"}, {"6", "transport", "Транспорт"},
                {"7", "education", "Образование"}, {"8", "security", "Охрана"}, {"9", "charity", "Благотворительность"}};
        for (String[] c : categories) {
            data.putRef(BankData.PAY_CATEGORIES, Json.obj("id", Long.parseLong(c[0]), "name", c[1], "label", c[2], "active", true),
                    BOOKS_CHANGED);
        }
        final Object[][] regions = {
                {0, "Все регионы"}, {77, "Москва"}, {50, "Московская область"}, {78, "Санкт-Петербург"},
                {47, "Ленинградская область"}, {66, "Свердловская область"}, {54, "Новосибирская область"},
                {16, "Республика Татарстан"}, {23, "Краснодарский край"}, {52, "Нижегородская область"}};
        for (int i = 0; i < regions.length; i++) {
            data.putRef(BankData.PAY_REGIONS, Json.obj("id", regions[i][0], "name", regions[i][1], "sortOrder", i,
                    "isOurRegion", Integer.valueOf(77).equals(regions[i][0])), BOOKS_CHANGED);
        }

        property(data, 1, "Номер телефона", "phone", "9161234567", 10, "Номер телефона", "10 цифр без восьмерки", "^\\d{10}$", true);
        property(data, 2, "Лицевой счет", "string", "1234567890", 12, "Лицевой счет", "Указан в квитанции", "^\\d{6,12}$", true);
        property(data, 3, "Номер договора", "string", "12-34567/2025", 20, "Номер договора", "Как указано в договоре", "^[0-9A-Za-zА-Яа-я/\\-]{3,20}$", true);
        property(data, 4, "Период оплаты", "string", "112026", 6, "Период оплаты", "Формат ММГГГГ", "^(0[1-9]|1[0-2])\\d{4}$", false);
        property(data, 5, "УИН", "string", "18810177260001234567", 25, "Уникальный идентификатор начисления", "20 или 25 цифр", "^(\\d{20}|\\d{25})$", true);
        property(data, 6, "ФИО плательщика", "string", "Иванов Иван Иванович", 100, "Фамилия, имя, отчество", "", "^.{3,100}$", true);
        property(data, 8, "Показания счетчика", "string", "012345", 8, "Текущие показания", "Целое число", "^\\d{1,8}$", false);
        property(data, 9, "Номер транспортной карты", "string", "0123456789", 19, "Номер карты", "Указан на обороте карты", "^\\d{10,19}$", true);

        // id, label, min, max, reduced, commission type/value (null: none), category, regions, fields
        receiver(data, 101, "Мобильный оператор «ТелеСфера»", 10, 15000, true, null, null, 1, new int[]{0}, new int[]{1}, BOOKS_CHANGED);
        receiver(data, 102, "Мобильный оператор «Волна Мобайл»", 10, 15000, true, null, null, 1, new int[]{0}, new int[]{1}, BOOKS_CHANGED);
        receiver(data, 103, "Мобильный оператор «Мобител»", 10, 15000, true, null, null, 1, new int[]{0}, new int[]{1}, BOOKS_CHANGED);
        receiver(data, 104, "Мобильный оператор «Северная сотовая»", 10, 15000, false, "pct", "1", 1, new int[]{78, 47}, new int[]{1}, BOOKS_CHANGED);
        receiver(data, 201, "Интернет-провайдер «ГородНет»", 1, 30000, true, null, null, 2, new int[]{77, 50}, new int[]{3}, BOOKS_CHANGED);
        receiver(data, 202, "Кабельное ТВ «Эфир Плюс»", 1, 30000, false, "pct", "1", 2, new int[]{77}, new int[]{3}, BOOKS_CHANGED);
        receiver(data, 301, "Единый расчетный центр (квартплата)", 1, 100000, true, null, null, 3, new int[]{77}, new int[]{2, 4, 6}, BOOKS_CHANGED);
        receiver(data, 302, "Энергосбытовая компания «Столица-Энерго»", 1, 100000, true, null, null, 3, new int[]{77, 50}, new int[]{2, 8}, BOOKS_CHANGED);
        receiver(data, 401, "Городская телефонная сеть", 1, 20000, true, null, null, 4, new int[]{77}, new int[]{1, 2}, BOOKS_CHANGED);
        receiver(data, 501, "Штрафы ГИБДД", 1, 500000, true, null, null, 5, new int[]{0}, new int[]{5, 6}, BOOKS_CHANGED);
        receiver(data, 502, "Налоги по УИН", 1, 500000, true, null, null, 5, new int[]{0}, new int[]{5, 6}, BOOKS_CHANGED);
        receiver(data, 601, "Транспортная карта «Городская»", 50, 10000, false, "pct", "1", 6, new int[]{77, 50}, new int[]{9}, BOOKS_CHANGED);
        receiver(data, 901, "Фонд помощи детям «Надежда»", 10, 1000000, true, null, null, 9, new int[]{0}, new int[]{6}, BOOKS_CHANGED);
        receiver(data, 106, "Мобильный оператор «Связь-Регион»", 10, 15000, false, "fix", "10", 1, new int[]{52}, new int[]{1}, RECEIVER_ADDED);
    }

    private static void property(BankData data, long id, String label, String type, String example, long length,
                                 String desc1, String desc2, String pattern, boolean required) {
        data.putRef(BankData.PAY_PROPERTIES, Json.obj(
                "id", id, "label", label, "required", required, "type", type, "example", example, "length", length,
                "active", true, "desc1", desc1, "desc2", desc2, "psize", Math.min(length, 40), "pattern", pattern),
                BOOKS_CHANGED);
    }

    /**
     * A receiver with its links: the category it is listed in, the regions it serves and the
     * fields a payment to it asks for.
     */
    public static void receiver(BankData data, long id, String label, double minSum, double maxSum, boolean reduced,
                                String commType, String commValue, long catId, int[] regionIds, int[] propIds,
                                Instant changed) {
        data.putRef(BankData.PAY_RECEIVERS, Json.obj(
                "id", id, "label", label, "minSum", minSum, "maxSum", maxSum, "reduced", reduced,
                "status", 1, "statusDesc", "Прием платежей", "sortNum", id, "active", true,
                "commType", commType, "commValue", commValue, "commCurr", commType == null ? null : "RUR"), changed);
        data.putRef(BankData.PAY_CATEGORY_RECEIVERS, Json.obj("catId", catId, "recId", id), changed);
        for (int regionId : regionIds) {
            data.putRef(BankData.PAY_REGION_RECEIVERS, Json.obj("recId", id, "regionId", (long) regionId), changed);
        }
        for (int propId : propIds) {
            data.putRef(BankData.PAY_RECEIVER_PROPERTIES, Json.obj("recId", id, "propId", (long) propId), changed);
        }
    }

    // ===== offices and ATMs =====

    private static void loadBankObjects(BankData data) {
        final String[][] services = {{"1", "Открытие счетов и вкладов", "1"}, {"2", "Выдача карт", "1"},
                {"3", "Обмен валюты", "2"}, {"4", "Кредитование", "1"}};
        for (String[] service : services) {
            data.putRef(BankData.SERVICES, Json.obj("id", Long.parseLong(service[0]), "name", service[1],
                    "groupId", Integer.parseInt(service[2])), BOOKS_CHANGED);
        }
        office(data, 1001, "Головной офис", 1, "Головной офис", "Москва", "ул. Валовая", "26", "115054",
                "55.729914", "37.637132", "Таганская, Павелецкая", "13:00-14:00", "10:00-16:00", 1, 2, 3, 4);
        office(data, 1002, "Дополнительный офис «Тверской»", 2, "Дополнительный офис", "Москва", "ул. Тверская", "15", "125009",
                "55.762748", "37.606905", "Пушкинская", null, null, 1, 2);
        office(data, 1003, "Дополнительный офис «Невский»", 2, "Дополнительный офис", "Санкт-Петербург", "Невский пр.", "48", "191025",
                "59.934343", "30.335101", "Гостиный двор", "13:00-14:00", "11:00-17:00", 1, 3);

        atm(data, 2001, "ATM", true, "АО «РАЛТЕНОР БАНК»", "Москва", "ул. Валовая", "26", "115054",
                "55.729818", "37.637501", "Головной офис, холл", "Круглосуточно", 100, 300, 500, 120, 1000, 400, 5000, 60);
        atm(data, 2002, "ATM", false, "ТЦ «Тверской пассаж»", "Москва", "ул. Тверская", "17", "125009",
                "55.763501", "37.605802", "1 этаж, у входа", "Пн-Вс 10:00-22:00", 100, 40, 500, 0, 1000, 250, 5000, 20);
        atm(data, 2003, "CIT", true, "Ленинградский вокзал", "Москва", "Комсомольская пл.", "3", "107140",
                "55.776401", "37.655102", "Зал ожидания", "Круглосуточно");
        atm(data, 2004, "ATM", true, "АО «РАЛТЕНОР БАНК»", "Санкт-Петербург", "Невский пр.", "48", "191025",
                "59.934201", "30.335402", "Дополнительный офис «Невский»", "Пн-Сб 11:00-19:00", 100, 0, 1000, 0, 5000, 0)
                .alive = false;
    }

    /**
     * An office with its hours: clerks (group 2) and cashiers (group 1) work Mon-Fri 09:00-19:00
     * with the lunch given, Saturday the hours given (null: closed), Sunday closed.
     */
    private static void office(BankData data, long id, String label, int typeId, String typeName, String city, String street,
                               String number, String postCode, String latitude, String longitude, String subway,
                               String lunch, String saturday, long... serviceIds) {
        final java.util.List<Object> workTime = new java.util.ArrayList<>();
        for (int group = 1; group <= 2; group++) {
            for (int day = 1; day <= 7; day++) {
                final String hours = day <= 5 ? "09:00-19:00" : day == 6 ? saturday : null;
                workTime.add(Json.obj("id", id * 100 + group * 10 + day, "office_id", id, "day", (long) day,
                        "workTime", hours, "lunchTime", hours == null || day == 6 ? null : lunch, "groupId", group));
            }
        }
        data.putRef(BankData.OFFICES, Json.obj("id", id, "fullAddress", fullAddress(id, city, street, number, postCode),
                "address", address(city, street, number), "latitude", latitude, "longitude", longitude,
                "timeShiftInHour", 0, "subwayStation", subway, "description", "м. " + subway, "reduced", false,
                "canDeliverCards", true, "label", label, "typeName", typeName, "typeId", typeId,
                "workTime", workTime), BOOKS_CHANGED);
        for (long serviceId : serviceIds) {
            data.putRef(BankData.SERVICE_LINKS, Json.obj("serviceId", serviceId, "officeId", id), BOOKS_CHANGED);
        }
    }

    /** An ATM ("CIT": a cash-in terminal) with the notes it holds: value, count, value, count... */
    private static BankData.AtmState atm(BankData data, long id, String type, boolean cashIn, String companyName, String city,
                                         String street, String number, String postCode, String latitude, String longitude,
                                         String addInfo, String schedule, long... notes) {
        data.putRef(BankData.ATMS, Json.obj("id", id, "type", type, "fullAddress", fullAddress(id, city, street, number, postCode),
                "latitude", latitude, "longitude", longitude, "address", address(city, street, number),
                "addressAddInfo", addInfo, "cashIn", cashIn, "workScheduler", schedule, "companyName", companyName),
                BOOKS_CHANGED);
        final BankData.AtmState state = data.atmState(id);
        for (int i = 0; i + 1 < notes.length; i += 2) {
            state.notes.put(notes[i], (int) notes[i + 1]);
        }
        return state;
    }

    private static Object fullAddress(long id, String city, String street, String number, String postCode) {
        return Json.obj("id", id, "country", "Россия", "region", city, "settlement", city, "street", street,
                "number", number, "postCode", postCode);
    }

    private static String address(String city, String street, String number) {
        return "г. " + city + ", " + street + ", " + number;
    }
}
