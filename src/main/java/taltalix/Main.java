/*
 * Runs one fixed example hand through simple tile-counting checks and prints which leftover tile
 * shows up most often in a second list. Cards are integers where card / 100 is treated as the suit
 * and card % 100 as the value within it. main counts triplets across the hand plus its melded
 * cards, tests whether they hold at least three triplets and two pairs, and only then splits the
 * hand into triplets and leftovers. It then tallies each distinct leftover against resultList. All
 * helpers build their own count maps, so no state is shared between calls.
 */
package taltalix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Main {

    public static void main(String[] args) {
        List<Integer> handCards = new ArrayList<>();
        List<Integer> resultList = new ArrayList<>();
        handCards.add(103);
        handCards.add(103);
        handCards.add(103);
        handCards.add(204);
        handCards.add(204);
        handCards.add(204);
        handCards.add(206);
        handCards.add(206);
        handCards.add(205);
        handCards.add(205);

        resultList.add(106);
        resultList.add(109);
        resultList.add(101);
        resultList.add(102);
        resultList.add(103);
        resultList.add(203);
        resultList.add(208);
        resultList.add(206);
        resultList.add(206);
        resultList.add(203);
        resultList.add(201);
        resultList.add(106);
        resultList.add(205);


        List<Integer> pengCard = new ArrayList<>();
        pengCard.add(102);
        pengCard.add(102);
        pengCard.add(102);
        // With the sample data this counts three groups: 102, 103 and 204.
        countPengGroups(handCards, pengCard);
        // Sample trace: 103×3, 204×3 and 102×3 give three triplets, and 206×2 and 205×2 give two
        // pairs, so this is true.
        boolean isPengPengHu = hasThreeKeziAndTwoPairs(handCards, pengCard);
        if (isPengPengHu) {
            System.out.println("--------------------------------碰碰胡4刻子----==========================");
            // Only the hand is split here; the melded cards are left out.
            Map<String, List<?>> keziAndRemaining = separateKeziAndRemaining(handCards);
            List<?> remaining = keziAndRemaining.get("remaining");
            // Each distinct leftover starts at zero so that cards absent from resultList still
            // compete, tied at 0.
            Map<Integer, Integer> danzhangCountMap = new HashMap<>();
            for (Object o : remaining) {
                danzhangCountMap.put((Integer) o, 0);
            }
            // Cards in resultList that are not leftovers are ignored; in the sample 206 scores 2
            // and 205 scores 1.
            for (Integer resultCard : resultList) {
                if (danzhangCountMap.containsKey(resultCard)) {
                    danzhangCountMap.put(resultCard, danzhangCountMap.get(resultCard) + 1);
                }
            }
            // When there are no leftovers the map is empty, maxCount falls back to 0, and maxCard
            // becomes null.
            Integer maxCount = danzhangCountMap.values().stream()
                    .max(Integer::compareTo)
                    .orElse(0);
            List<Integer> maxCards = danzhangCountMap.entrySet().stream()
                    .filter(entry -> entry.getValue().equals(maxCount))
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toList());
            // On a tie the winner is whichever card the HashMap iterates first, which is not a
            // defined order.
            Integer maxCard = maxCards.isEmpty() ? null : maxCards.get(0);
            System.out.println("==========碰碰胡----====maxCard++++++++++++++++++++++++++++++" + maxCard);
            System.out.println(maxCard);
        }
    }

    /**
     * Melded cards are merged in before counting. A card held four times counts as a triplet,
     * while single cards count toward neither total.
     */
    public static boolean hasThreeKeziAndTwoPairs(List<Integer> handCards, List<Integer> pengCard) {
        List<Integer> allCards = new ArrayList<>();
        allCards.addAll(handCards);
        allCards.addAll(pengCard);
        Map<Integer, Integer> cardCountMap = new HashMap<>();
        for (Integer card : allCards) {
            cardCountMap.put(card, cardCountMap.getOrDefault(card, 0) + 1);
        }
        int keziCount = 0;
        int pairCount = 0;
        // Thresholds are minimums, so extra triplets or pairs still pass.
        for (int count : cardCountMap.values()) {
            if (count >= 3) {
                keziCount++;
            } else if (count == 2) {
                pairCount++;
            }
        }
        return keziCount >= 3 && pairCount >= 2;
    }

    /**
     * Returns the key "kezi" holding one three-card list per triplet and the key "remaining"
     * holding distinct leftover cards in no defined order.
     */
    private static Map<String, List<?>> separateKeziAndRemaining(List<Integer> handCards) {
        List<List<Integer>> keziList = new ArrayList<>();
        Set<Integer> remainingCardsSet = new HashSet<>();
        // A null or empty hand still yields both keys, so callers can read "remaining" without a
        // null check.
        if (handCards == null || handCards.isEmpty()) {
            Map<String, List<?>> result = new HashMap<>();
            result.put("kezi", keziList);
            result.put("remaining", new ArrayList<>());
            return result;
        }
        Map<Integer, Integer> countMap = new HashMap<>();
        for (Integer card : handCards) {
            countMap.put(card, countMap.getOrDefault(card, 0) + 1);
        }
        for (Map.Entry<Integer, Integer> entry : countMap.entrySet()) {
            int card = entry.getKey();
            int count = entry.getValue();
            if (count >= 3) {
                List<Integer> kezi = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    kezi.add(card);
                }
                keziList.add(kezi);
                // A fourth copy beyond the triplet is also kept as a leftover.
                if (count > 3) {
                    remainingCardsSet.add(card);
                }
            } else {
                // Pairs and singles collapse to a single entry, because the set drops duplicate
                // cards.
                remainingCardsSet.add(card);
            }
        }
        List<Integer> remainingCards = new ArrayList<>(remainingCardsSet);
        Map<String, List<?>> result = new HashMap<>();
        result.put("kezi", keziList);
        result.put("remaining", remainingCards);
        return result;
    }


    /**
     * Groups cards by suit and then counts each value inside its suit. Every value seen three or
     * more times adds one group, even when it appears four or more times.
     */
    private static int countPengGroups(List<Integer> handCards, List<Integer> pengCard) {
        List<Integer> allCards = new ArrayList<>();
        allCards.addAll(handCards);
        allCards.addAll(pengCard);
        System.out.println("碰碰胡 handCards2 ++++++++++++++++" + allCards);
        Map<Integer, List<Integer>> suitGroupMap = new HashMap<>();
        for (Integer card : allCards) {
            int suit = card / 100;
            if (!suitGroupMap.containsKey(suit)) {
                suitGroupMap.put(suit, new ArrayList<>());
            }
            suitGroupMap.get(suit).add(card);
        }
        int keziCount = 0;
        for (Map.Entry<Integer, List<Integer>> entry : suitGroupMap.entrySet()) {
            List<Integer> suitCards = entry.getValue();
            Map<Integer, Integer> valueCountMap = new HashMap<>();
            for (Integer card : suitCards) {
                int value = card % 100;
                valueCountMap.put(value, valueCountMap.getOrDefault(value, 0) + 1);
            }
            for (Map.Entry<Integer, Integer> valueEntry : valueCountMap.entrySet()) {
                int count = valueEntry.getValue();
                if (count >= 3) {
                    keziCount++;
                }
            }
        }
        return keziCount;
    }

}
